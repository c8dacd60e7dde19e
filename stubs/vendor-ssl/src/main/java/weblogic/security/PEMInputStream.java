/*
 * Stand-in for WebLogic's weblogic.security.PEMInputStream: reads one PEM block and gives the
 * DER bytes that its Base64 text holds.
 */
package weblogic.security;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PEMInputStream extends FilterInputStream {

    public PEMInputStream(InputStream pem) throws IOException {
        super(new ByteArrayInputStream(decode(new String(pem.readAllBytes(), "US-ASCII"))));
    }

    private static byte[] decode(String pem) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", ""));
        } catch (IllegalArgumentException exp) {
            throw new IOException("Invalid PEM data", exp);
        }
    }
}
