/*
 * Builds an authorise SOAP body that lists the given resource names in order, and stores it as the
 * outgoing body to send.
 */
package net.telrira.client;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class AuthorisationRequest extends ASIRequest
{
	public AuthorisationRequest(String resources[])
	{
		SoapObject body = new SoapObject(ASI_NAMESPACE, "authorise");
		Vector resList = new Vector(resources.length);
		
		for(int loop = 0; loop < resources.length; loop++)
			resList.addElement(resources[loop]);

		body.addProperty("resources", resList);
		bodyOut = body;
	}
}
