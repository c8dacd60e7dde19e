package net.telrira.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Leave the decision to the JVM's default hostname verifier.
class HostnameVerifierImpl implements HostnameVerifier {
  /**
   * The default verifier is looked up on each call, so a later change to it takes effect.
   */
  public boolean verify(String urlHostname, SSLSession session) {
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostname, session);
  }
}
