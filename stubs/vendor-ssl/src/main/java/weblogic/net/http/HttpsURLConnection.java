/*
 * Stand-in for WebLogic's weblogic.net.http.HttpsURLConnection. A plain JDK never hands out this
 * class, so the client's instanceof check leaves the JDK's own connection as it is.
 */
package weblogic.net.http;

import java.net.HttpURLConnection;
import java.net.URL;

import weblogic.security.SSL.SSLSocketFactory;

public abstract class HttpsURLConnection extends HttpURLConnection {

    protected SSLSocketFactory sslSocketFactory;

    protected HttpsURLConnection(URL url) {
        super(url);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }
}
