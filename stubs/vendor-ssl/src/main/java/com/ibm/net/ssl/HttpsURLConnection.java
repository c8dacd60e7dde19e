/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API. A plain JDK never hands out this class,
 * so the client's instanceof check leaves the JDK's own connection as it is.
 */
package com.ibm.net.ssl;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public abstract class HttpsURLConnection extends HttpURLConnection {

    protected SSLSocketFactory sslSocketFactory;

    protected HttpsURLConnection(URL url) {
        super(url);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }
}
