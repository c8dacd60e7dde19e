package net.telrira.client;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Class representation of the <b>authenticate</b> SOAP service request.
 * 
 * @version 3.6.6
 */
class AuthenticationRequest extends ASIRequest {

	/**
	 * Creates the SOAP request.
	 * <p>
	 * The <b>authenticate</b> web service contains four parameters: username,
	 * password, ipAddress and hostname. The client version is sent as a
	 * header.
	 * 
	 * @param username
	 *            The username of the user.
	 * @param password
	 *            The password of the user.
	 * @param ipAddress
	 *            The IP address of the user.
	 * @param hostname
	 *            The hostname of the user.
	 * @param extraClientInfo
	 *            Extra information appended to the client version, or
	 *            <code>null</code>.
	 */
	public AuthenticationRequest(String username, String password, String ipAddress, String hostname, String extraClientInfo) {
		super();

		SoapObject body = new SoapObject(ASI_NAMESPACE, "authenticate");

		// add properties
		body.addProperty("username", username);
		// The password goes in the SOAP body as plain text, so this request relies on the HTTPS
		// transport.
		body.addProperty("password", password);
		body.addProperty("ipAddress", ipAddress);
		body.addProperty("hostname", hostname);

		bodyOut = body;

		// set the client version header
		Element[] header = new Element[1];
		// Only the client version is set as a header; no session ID exists before authentication.
		header[0] = new Element().createElement(ASI_NAMESPACE, "clientVersion");
		header[0].setAttribute(xsi, "type", "d:string"); // set type
		// The extra text is appended directly after the trailing colon of CLIENT_VERSION with no
		// separator.
		if (extraClientInfo != null) {
			// add also any supplied extra info.
			header[0].addChild(Node.TEXT, CLIENT_VERSION + extraClientInfo);
		} else {
			// add only client version line.
			header[0].addChild(Node.TEXT, CLIENT_VERSION);
		}

		headerOut = header;

	}

} // end of AuthenticationRequest
