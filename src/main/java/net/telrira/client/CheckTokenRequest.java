/*
 * Builds a checkToken SOAP call that carries the username, token and IP address, with a
 * clientVersion header whose text is CLIENT_VERSION followed by any extra client info.
 */
package net.telrira.client;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

class CheckTokenRequest extends ASIRequest
{
	public CheckTokenRequest(String username, String token, String ipAddress, String extraClientInfo)
	{
		SoapObject body = new SoapObject(ASI_NAMESPACE, "checkToken");
		
		body.addProperty("username", username);
		body.addProperty("token", token);
		body.addProperty("ipAddress", ipAddress);
		bodyOut = body;
		
		Element header[] = new Element[1];
		header[0] = new Element().createElement(ASI_NAMESPACE, "clientVersion");
		header[0].setAttribute(xsi, "type", "d:string");

		// With null extra info only CLIENT_VERSION is sent, so the header text never ends in
		// "null".
		if(extraClientInfo != null)
		{
			header[0].addChild(Element.TEXT,CLIENT_VERSION + extraClientInfo);
		} else
		{
			header[0].addChild(Element.TEXT,CLIENT_VERSION);
		}

		headerOut = header;
		
	}
	
}
