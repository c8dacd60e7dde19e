/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API, which has the members of com.sun.net.ssl that the
 * client calls: this reuses that stand-in. A plain JDK never hands out this class, so the client's
 * instanceof check leaves the JDK's own connection as it is.
 */
package com.ibm.net.ssl;

import java.net.URL;

public abstract class HttpsURLConnection extends com.sun.net.ssl.HttpsURLConnection {

    protected HttpsURLConnection(URL url) {
        super(url);
    }
}
