/*
 * Stand-in for kSOAP2's SoapObject, which no registry serves: a named element whose properties
 * are kept in the order they were added. Only what the client and the stand-in server call.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject {

    private final String namespace;
    private final String name;
    final Vector names = new Vector();
    final Vector values = new Vector();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.addElement(name);
        values.addElement(value);
        return this;
    }

    /** The value of the first property of that name, or null when there is none. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        // An unknown name gives null in this stub, unlike kSOAP2, which throws.
        return index == -1 ? null : values.elementAt(index);
    }
}
