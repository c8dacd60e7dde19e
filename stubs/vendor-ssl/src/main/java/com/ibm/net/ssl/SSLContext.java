/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API, reusing the com.sun.net.ssl stand-in, which hands
 * on to javax.net.ssl.
 */
package com.ibm.net.ssl;

import java.security.NoSuchAlgorithmException;

public class SSLContext extends com.sun.net.ssl.SSLContext {

    private SSLContext(javax.net.ssl.SSLContext context) {
        super(context);
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }
}
