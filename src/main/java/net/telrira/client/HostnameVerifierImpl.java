package net.telrira.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

// Return true no matter what.
class HostnameVerifierImpl implements HostnameVerifier {
  public boolean verify(String urlHostname, SSLSession session) {
    return true;
  }
}
