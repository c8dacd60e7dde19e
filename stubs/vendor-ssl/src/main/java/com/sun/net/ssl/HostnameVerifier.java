/*
 * Stand-in for the Sun JSSE 1.0 API com.sun.net.ssl, gone from current JDKs: the hostname check
 * that JSSEHostnameVerifierImpl implements.
 */
package com.sun.net.ssl;

public interface HostnameVerifier {

    boolean verify(String urlHostname, String certHostname);
}
