/*
 * Builds the SOAP body of a usage-logging call, a logUsage element in the NAMESPACE namespace
 * carrying the username, the IP address and the resource vector. The body is stored in the
 * inherited bodyOut field and sent by the base request.
 */
package net.telrira.client;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class LogStatsRequest extends ASIRequest {
  // Root Elements
  final static String LOG_USAGE = "logUsage";

  // Common Elements
  final static String USERNAME_ELT = "username";
  final static String IP_ADDRESS_ELT = "ipAddress";
  final static String RESOURCES_ELT = "resources";
  final static String NAMESPACE = "urn:AthensAuth";

  public LogStatsRequest(String username, String ipAddress, Vector resources) {
    SoapObject body = new SoapObject(NAMESPACE, LOG_USAGE);

    body.addProperty(USERNAME_ELT, username);
    body.addProperty(IP_ADDRESS_ELT, ipAddress);
    body.addProperty(RESOURCES_ELT, resources);

    this.bodyOut = body;
  }
}
