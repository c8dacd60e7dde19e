/*
 * Builds the SOAP body for a serverInfo call, which takes no parameters.
 */
package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

class ServerInfoRequest extends ASIRequest {

    public ServerInfoRequest() {
        SoapObject body = new SoapObject(ASI_NAMESPACE, "serverInfo");

        bodyOut = body;
    }

}
