/*
 * Collects server details as configuration is parsed and hands out a fresh ConnectionDetailsList
 * per request, with the list shuffled when balancing is on and every list sharing one SSL proxy.
 */
package net.telrira.client;

import java.util.Collections;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ConnectionDetailsListFactory {
  private static Log log = LogFactory.getLog(ConnectionDetailsListFactory.class);
  private Vector connections;
  private boolean balanceServers = false;
  private SSLProxy proxy;

  public ConnectionDetailsListFactory() {
    connections = new Vector(4);
  }

  public ConnectionDetailsList createNewList() {
    log.debug("Creating new ConnectionDetailsList");

    // A shallow copy gives each list its own order and cursor, so shuffling never changes the
    // master order kept in connections.
    Vector newList = (Vector) connections.clone();

    if (balanceServers) {
      log.debug("Balancing ConnectionDetailsList");
      Collections.shuffle(newList);
    }

    return new ConnectionDetailsList(newList, proxy);
  }

  public void append(
      String hostname,
      int port
      )
  {
    ConnectionDetails newNode = new ConnectionDetails(hostname, port);
    connections.add(newNode);
  }

  public void setSSLProxy(SSLProxy proxy) {
    this.proxy = proxy;
  }

  public void setBalanceServers(boolean balanceServers) {
    this.balanceServers = balanceServers;
  }

  public boolean getBalanceServers() {
    return balanceServers;
  }
}
