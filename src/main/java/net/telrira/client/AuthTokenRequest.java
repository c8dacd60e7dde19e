package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

/**
 * Class representation of <b>getAuthToken</b> SOAP request.
 * 
 * @version 3.6.6
 */
class AuthTokenRequest extends ASIRequest {

	/**
	 * Creates the SOAP request. The <b>getAuthToken</b> web service contains no
	 * parameters.
	 */
	public AuthTokenRequest() {
		// No parameters; the session ID header must be set before sending.
		SoapObject body = new SoapObject(ASI_NAMESPACE, "getAuthToken");

		bodyOut = body;
	}

}
