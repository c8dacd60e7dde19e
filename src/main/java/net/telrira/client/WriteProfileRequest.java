/*
 * Builds a writeProfile SOAP body: one WriteableProfile holding a vector of ProfileEntry objects,
 * one per input entry, in array order.
 */
package net.telrira.client;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

class WriteProfileRequest extends ASIRequest {

    public WriteProfileRequest(ResourceProfileEntry[] entries) {
        SoapObject body = new SoapObject(ASI_NAMESPACE, "writeProfile");
        SoapObject writeableProfile = new SoapObject(ASI_NAMESPACE, "WriteableProfile");
        SoapObject profileEntry;
        // An empty array yields an empty resourceProfile vector; a null array throws
        // NullPointerException here.
        Vector profile = new Vector(entries.length);

        for (int loop = 0; loop < entries.length; loop++) {
            profileEntry = new SoapObject(ASI_NAMESPACE, "ProfileEntry");

            // profileId is sent as "resource:key" from ResourceProfileID.toString, so resource
            // "r1" with key "email" becomes "r1:email".
            profileEntry.addProperty("profileId", entries[loop].getProfileID().toString());
            profileEntry.addProperty("value", entries[loop].getValue());

            profile.addElement(profileEntry);
        }

        writeableProfile.addProperty("resourceProfile", profile);
        body.addProperty("request", writeableProfile);

        bodyOut = body;
    }

}
