/*
 * Steps once through an ordered list of connection details and builds a transport from each entry
 * with the shared SSL proxy. lastTried lets a caller reuse the current server with getTransport or
 * move on after a failure with getNextTransport.
 */
package net.telrira.client;

import java.util.Iterator;
import java.util.Vector;

class ConnectionDetailsList {
  private ConnectionDetails lastTried;
  private SSLProxy proxy;

  private Vector connections;
  private Iterator it;

  @SuppressWarnings("unused")
  private ConnectionDetailsList() {}

  ConnectionDetailsList(Vector connections, SSLProxy proxy) {
    it = connections.iterator();
    this.connections = connections;
    this.proxy = proxy;
  }

  public HttpsTransport getNextTransport() {
    // Once exhausted it returns null and clears lastTried, so getTransport also asks the empty
    // iterator and gets null.
    if (!it.hasNext()) {
      lastTried = null;
      return null;
    }

    lastTried = (ConnectionDetails) it.next();
    return lastTried.getTransport(proxy);
  }

  public HttpsTransport getTransport() {
    return (lastTried == null) ? getNextTransport() : lastTried.getTransport(proxy);
  }
}
