/*
 * Builds the SOAP body of a readProfile call, holding the string form of each key in a vector
 * under resourceProfileIDs. That vector sits inside a ProfileIDs object nested under the request
 * element, and the result goes into the inherited bodyOut. An empty key array gives an empty
 * vector.
 */
package net.telrira.client;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class ReadProfileRequest extends ASIRequest {
  // Root Elements
  final static String READ_PROFILE= "readProfile";

  // Common Elements
  final static String REQUEST = "request";
  final static String PROFILE_IDS_ELT = "ProfileIDs";
  final static String NAMESPACE = "urn:AthensAuth";

  public ReadProfileRequest(ResourceProfileID []keys) {
    SoapObject body = new SoapObject(NAMESPACE, READ_PROFILE);
    SoapObject profileIDs = new SoapObject(NAMESPACE, PROFILE_IDS_ELT);
    Vector ids = new Vector(keys.length);

    for (int loop = 0; loop < keys.length; loop++) {
      ids.addElement(keys[loop].toString());
    }

    profileIDs.addProperty("resourceProfileIDs", ids);
    body.addProperty(REQUEST, profileIDs);

    this.bodyOut = body;
  }
}
