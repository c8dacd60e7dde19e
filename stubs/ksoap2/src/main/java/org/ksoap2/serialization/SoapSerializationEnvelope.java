/*
 * Stand-in for kSOAP2's SoapSerializationEnvelope, which no registry serves. The body is a
 * SoapObject whose values map to XML as: SoapObject <-> element with child elements, Vector <->
 * SOAP-encoded array, String <-> text, null <-> nil. A fault reads as a SoapObject named Fault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Rebuilds bodyIn one element per property: nil becomes null, an arrayType element a Vector, the
 * body element or any element with children a SoapObject, and anything else its text as a String.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the response object in bodyIn, or null when it has none. */
    public Object getResult() {
        SoapObject response = (SoapObject) bodyIn;
        return response.values.isEmpty() ? null : response.values.elementAt(0);
    }

    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        writer.setPrefix("n0", body.getNamespace());
        writer.startTag(body.getNamespace(), body.getName());
        writeProperties(writer, body);
        writer.endTag(body.getNamespace(), body.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.names.size(); i++) {
            writeValue(writer, (String) object.names.elementAt(i), object.values.elementAt(i));
        }
    }

    private void writeValue(XmlSerializer writer, String name, Object value) throws IOException {
        writer.startTag("", name);
        if (value == null) {
            writer.attribute(xsi, "nil", "true");
        } else if (value instanceof SoapObject) {
            writeProperties(writer, (SoapObject) value);
        } else if (value instanceof Vector) {
            Vector items = (Vector) value;
            writer.attribute(xsi, "type", "c:Array");
            writer.attribute(enc, "arrayType", "d:anyType[" + items.size() + "]");
            for (int i = 0; i < items.size(); i++) {
                writeValue(writer, "item", items.elementAt(i));
            }
        } else {
            // Any other value is sent as d:string text from toString, whereas kSOAP2 types
            // Integer, Long and Boolean as int, long and boolean.
            writer.attribute(xsi, "type", "d:string");
            writer.text(value.toString());
        }
        writer.endTag("", name);
    }

    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readValue(parser, true);
    }

    /** Reads the element on whose start tag the parser stands, up to its end tag. */
    private Object readValue(XmlPullParser parser, boolean isObject) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"));
        Vector items = parser.getAttributeValue(enc, "arrayType") != null ? new Vector() : null;
        StringBuffer text = new StringBuffer();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object value = readValue(parser, false);
                if (items != null) {
                    items.addElement(value);
                } else {
                    object.addProperty(name, value);
                    isObject = true;
                }
            } else {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        return nil ? null : items != null ? items : isObject ? (Object) object : text.toString();
    }
}
