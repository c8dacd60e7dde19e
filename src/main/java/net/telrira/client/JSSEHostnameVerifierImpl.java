package net.telrira.client;

import com.sun.net.ssl.HostnameVerifier;

class JSSEHostnameVerifierImpl implements HostnameVerifier {
  /**
   * Accepts the hostname only when it matches that of the server
   * certificate.
   */
  public boolean verify(String urlHostname, String certHostname) {

    // A case-insensitive exact match, so a wildcard certificate name matches no host.
    return urlHostname.equalsIgnoreCase(certHostname);
  }
}
