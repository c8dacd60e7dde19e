package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

/**
 * Class representation of <b>AccountGroups</b> SOAP request.
 * 
 * @version 3.6.6
 */
class AccountGroupsRequest extends ASIRequest {

	/**
	 * Creates the SOAP request. The <b>getGroups</b> web service contains no
	 * parameters.
	 */
	public AccountGroupsRequest() {
		// Carries no parameters; the user is identified by the session ID header set by the
		// caller.
		SoapObject body = new SoapObject(ASI_NAMESPACE, "getGroups");

		bodyOut = body;
	}

}
