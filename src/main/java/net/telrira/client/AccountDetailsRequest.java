package net.telrira.client;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * Class representation of the <b>readProfile</b> SOAP request for personal
 * profile entries.
 * 
 * @version 3.6.6
 */
class AccountDetailsRequest extends ASIRequest {

	/**
	 * Creates the SOAP request. The <b>readProfile</b> web service contains one
	 * parameter: a <code>ProfileIDs</code> object holding the vector of
	 * personal profile IDs required.
	 * 
	 * @param profileIDs
	 *            A String array containing the profile IDs required.
	 */
	public AccountDetailsRequest(String[] profileIDs) {
		SoapObject body = new SoapObject(ASI_NAMESPACE, "readProfile");
		SoapObject profileFields = new SoapObject(ASI_NAMESPACE, "ProfileIDs");
		// Order of the IDs is kept as given; a null array throws here.
		Vector ids = new Vector(profileIDs.length);

		for (int loop = 0; loop < profileIDs.length; loop++) {
			ids.addElement(profileIDs[loop]);
		}

		profileFields.addProperty("personalProfileIDs", ids);

		body.addProperty("request", profileFields);

		bodyOut = body;
	}

}
