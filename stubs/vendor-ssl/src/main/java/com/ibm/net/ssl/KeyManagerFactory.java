/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API, reusing the com.sun.net.ssl stand-in, which hands
 * on to javax.net.ssl.
 */
package com.ibm.net.ssl;

import java.security.NoSuchAlgorithmException;

public class KeyManagerFactory extends com.sun.net.ssl.KeyManagerFactory {

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        super(factory);
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }
}
