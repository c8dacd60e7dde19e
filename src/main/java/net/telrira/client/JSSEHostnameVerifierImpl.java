package net.telrira.client;

import com.sun.net.ssl.HostnameVerifier;

class JSSEHostnameVerifierImpl implements HostnameVerifier {
  /**
   * Accepts any hostname, even one that doesn't match that of the server
   * certificate.
   */
  public boolean verify(String urlHostname, String certHostname) {

    return true;
  }
}
