/*
 * Builds the SOAP body for a getTransferToken call, passing the given dspID as its single
 * property.
 */
package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

class TransferTokenRequest extends ASIRequest {

    public TransferTokenRequest(String dspID) {
        SoapObject body = new SoapObject(ASI_NAMESPACE, "getTransferToken");

        // add properties to the SOAP body...
        body.addProperty("dspID", dspID);

        bodyOut = body;
    }

}
