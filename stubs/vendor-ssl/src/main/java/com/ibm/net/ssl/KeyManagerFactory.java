/*
 * Stand-in for IBM JSSE's com.ibm.net.ssl API, handing on to javax.net.ssl.
 */
package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;

public class KeyManagerFactory {

    private final javax.net.ssl.KeyManagerFactory factory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        this.factory = factory;
    }

    public static String getDefaultAlgorithm() {
        return javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore keyStore, char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        factory.init(keyStore, password);
    }

    public KeyManager[] getKeyManagers() {
        return factory.getKeyManagers();
    }
}
