package net.telrira.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Class from which all SOAP requests will be sub-classed. It is referred to
 * simply as <code>Request</code> in the documentation.
 * <p>
 * This class adds some useful methods to the kSOAP
 * <code>SoapSerializationEnvelope</code> class.
 * 
 * @version 3.6.6
 * 
 */
abstract class ASIRequest extends SoapSerializationEnvelope {

	/**
	 * The log
	 */
	private static Log log = LogFactory.getLog(ASIRequest.class);

	/**
	 * The namespace of the ASI web services.
	 */
	static final String ASI_NAMESPACE = "urn:AthensAuth";

	/**
	 * The client version sent to the server as a SOAP header.
	 */
	static final String CLIENT_VERSION = "Java Agent 3.6.6/" + System.getProperty("os.name") + "[" + System.getProperty("os.version") + System.getProperty("os.arch") + "] " + System.getProperty("java.vm.name") + "(" + System.getProperty("java.vendor") + ")[" + System.getProperty("java.version") + "]:";

	/**
	 * Creates an envelope using SOAP 1.1.
	 */
	public ASIRequest() {
		// SOAP 1.1 is fixed for every request; the xsi prefix used in the headers below comes from
		// this envelope version.
		super(SoapEnvelope.VER11);
	}

	/**
	 * Converts the HTTP response into a SOAP response and checks for faults.
	 * 
	 * @param transport
	 *            The HTTPS connection to the server.
	 * 
	 * @param timeout
	 *            The timeout on the connection to the server in milliseconds.
	 * @throws CannotCommunicateException
	 *             Thrown if the server does not respond, if a SOAP fault is
	 *             returned, or if there is a transport failure.
	 */
	public void send(HttpsTransport transport, int timeout) throws CannotCommunicateException {

		// Logged before the call so a hang or timeout still leaves a trace of the attempt and its
		// limit.
		log.debug("Sending request (timeout=" + timeout + ")");

		try {
			// Any exception from the transport, checked or not, is wrapped so callers only ever
			// see CannotCommunicateException.
			transport.call(this, timeout);
		} catch (Exception exp) {
			throw new CannotCommunicateException("Problem communicating with " + transport.getHostname(), exp);
		}

		// check for fault
		if (((SoapObject) bodyIn).getName().equals("Fault")) {
			// A fault is detected only by the body element's name; bodyIn is assumed to be a
			// SoapObject here.
			log.warn("Server returned a fault");

			String faultString;
			String faultCode;
			try {
				// get the details of the fault
				faultString = ((SoapObject) bodyIn).getProperty("faultstring").toString();
				log.warn("Fault string: " + faultString);
				faultCode = ((SoapObject) bodyIn).getProperty("faultcode").toString();
				log.warn("Fault code: " + faultCode);
				// the fault code is of form "namespace:errorname", we only want
				// the error name
				int nss;
				// Strips the namespace prefix, e.g. "ns1:Client.InvalidDSPId" becomes
				// "Client.InvalidDSPId"; a code with no colon is kept whole.
				if ((nss = faultCode.indexOf(':')) != -1) {
					faultCode = faultCode.substring(nss + 1);
				}
			} catch (Exception exp) {
				// something went wrong retrieving the fault details
				throw new CannotCommunicateException(exp);
			}

			// pass up the fault details
			throw new CannotCommunicateException(faultCode, faultString);
		}

		// successful if we get here
		// calling method needs to decide what response objects are suitable, we
		// don't.
	}

	/**
	 * Sets the session ID header, used by many of the services to do
	 * authentication.
	 * 
	 * @param sessionID
	 *            A string representing the session ID. If null, the session ID
	 *            is omitted from the header block.
	 */
	public void setSessionID(String sessionID) {
		// Assigning a fresh array (or null) replaces any earlier header block rather than adding
		// to it.
		Element[] header;
		if (sessionID == null) {
			log.debug("Removing session ID header");
			header = null;
		} else {
			header = new Element[1];

			log.debug("Adding session ID header");

			header[0] = new Element().createElement(ASI_NAMESPACE, "sessionID");
			header[0].setAttribute(xsi, "type", "d:string"); // set type
			header[0].addChild(Node.TEXT, sessionID); // set value
		}

		headerOut = header;
	}

}
