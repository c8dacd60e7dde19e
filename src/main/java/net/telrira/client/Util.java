/*
 * Helpers for version-aware exception chaining and for PEM block extraction.
 */
package net.telrira.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class Util {

    static void safeAppendStack(Throwable dest, Throwable src) {
        if (!isPreJDK14()) dest.initCause(src);
    }

    /**
     * A class version of 48.0 or above counts as JDK 1.4 or later: "49.0" gives false, while a
     * missing property defaults to "44.0" and gives true.
     */
    static boolean isPreJDK14() {
        String ver = System.getProperty("java.class.version", "44.0");
        Float verFloat = new Float(ver);

        if (verFloat.floatValue() >= 48.0) return false;

        return true;
    }

    static ByteArrayInputStream parsePEMData(String data, String bound) throws IOException {
        String startStr = "-----BEGIN " + bound + "-----";
        String endStr = "-----END " + bound + "-----";

        int start = data.indexOf(startStr);
        int end = data.indexOf(endStr, start);

        if (start == -1 || end == -1) throw new IOException("Bounded data not found");
        // The result includes both marker lines, for example from "-----BEGIN CERTIFICATE-----"
        // through "-----END CERTIFICATE-----".
        end += endStr.length();
        
        return new ByteArrayInputStream(data.substring(start,end).getBytes());
    }
    
}
