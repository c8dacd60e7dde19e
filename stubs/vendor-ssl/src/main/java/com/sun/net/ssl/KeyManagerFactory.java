/*
 * Stand-in for the Sun JSSE 1.0 API com.sun.net.ssl, gone from current JDKs, handing on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;

/**
 * Holds the javax.net.ssl factory made in getInstance; as with the JDK class, init must come
 * before getKeyManagers.
 */
public class KeyManagerFactory {

    private final javax.net.ssl.KeyManagerFactory factory;

    protected KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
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
