/*
 * Stand-in for kSOAP2's SoapEnvelope, which no registry serves: a SOAP 1.1 envelope with a header
 * of kXML2 elements and a body written and read by the subclass. Only what the client calls.
 */
package org.ksoap2;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public String env = "http://schemas.xmlsoap.org/soap/envelope/";
    public String enc = "http://schemas.xmlsoap.org/soap/encoding/";
    public String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public String xsd = "http://www.w3.org/2001/XMLSchema";

    public Element[] headerIn;
    public Element[] headerOut;
    public Object bodyIn;
    public Object bodyOut;

    protected SoapEnvelope(int version) {
        // Any version other than 1.1 throws in this stub, unlike kSOAP2, which also takes SOAP 1.0
        // and 1.2.
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 is supported: " + version);
        }
    }

    /** Writes the whole envelope; the prefix d is bound to xsd for the headers' xsi:type. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        if (headerOut != null) {
            writer.startTag(env, "Header");
            for (int i = 0; i < headerOut.length; i++) {
                headerOut[i].write(writer);
            }
            writer.endTag(env, "Header");
        }
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Reads a whole envelope: the header elements into headerIn, the body through the subclass. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        headerIn = null;
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Header")) {
            Vector headers = new Vector();
            parser.nextTag();
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                Element header = new Element().createElement(parser.getNamespace(), parser.getName());
                // leaves the parser on the token after the element's end tag
                header.parse(parser);
                headers.addElement(header);
                if (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.nextTag();
                }
            }
            headerIn = new Element[headers.size()];
            headers.copyInto(headerIn);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parser.nextTag();
        bodyIn = parser.getEventType() == XmlPullParser.START_TAG ? parseBody(parser) : null;
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Reads the body's first element, on whose start tag the parser stands. */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
