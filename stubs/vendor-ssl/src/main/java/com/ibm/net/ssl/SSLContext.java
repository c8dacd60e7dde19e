/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API, handing on to javax.net.ssl.
 */
package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLContext {

    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
            throws KeyManagementException {
        context.init(keyManagers, trustManagers, random);
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }
}
