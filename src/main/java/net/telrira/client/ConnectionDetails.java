package net.telrira.client;

/**
 * One Authority Server from the configuration file: its hostname and port.
 */
class ConnectionDetails {
  // The path holds no colon, so HttpsTransport.getHostname finds the host before the port.
  private static final String SERVICE_PATH = "/asi";

  private String hostname;
  private int port;

  ConnectionDetails(String hostname, int port) {
    this.hostname = hostname;
    this.port = port;
  }

  public HttpsTransport getTransport(SSLProxy proxy) {
    return new HttpsTransport(proxy, "https://" + hostname + ":" + port + SERVICE_PATH);
  }
}
