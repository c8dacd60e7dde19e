/*
 * Stand-in for the Sun JSSE 1.0 API com.sun.net.ssl, gone from current JDKs, handing on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Holds the javax.net.ssl context made in getInstance; as with the JDK class, init must come
 * before getSocketFactory.
 */
public class SSLContext {

    private final javax.net.ssl.SSLContext context;

    protected SSLContext(javax.net.ssl.SSLContext context) {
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
