/*
 * Stand-in for WebLogic's weblogic.security.SSL.SSLContext, handing on to javax.net.ssl. The
 * local identity is an RSA private key (PKCS#1) and its certificate, both DER; the server is
 * validated by the default trust manager.
 */
package weblogic.security.SSL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManagerFactory;

public class SSLContext {

    /** DER of the PKCS#8 version and the rsaEncryption algorithm identifier. */
    private static final byte[] RSA_ALGORITHM = {
        0x02, 0x01, 0x00, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
        (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00 };

    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws GeneralSecurityException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    /** The key stream first, then the certificate stream. */
    public void loadLocalIdentity(InputStream[] identity) throws Exception {
        byte[] rsaKey = identity[0].readAllBytes();
        ByteArrayOutputStream pkcs8 = new ByteArrayOutputStream();
        pkcs8.write(RSA_ALGORITHM);
        pkcs8.write(der(0x04, rsaKey));
        PrivateKey key = KeyFactory.getInstance("RSA")
            .generatePrivate(new PKCS8EncodedKeySpec(der(0x30, pkcs8.toByteArray())));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(identity[1]);

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("identity", key, new char[0], new Certificate[] { cert });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, new char[0]);
        context.init(keyManagers.getKeyManagers(), null, null);
    }

    public SSLSocketFactory getSocketFactory() {
        return new SSLSocketFactory(context.getSocketFactory());
    }

    /** A DER element of the given tag holding the given content. */
    private static byte[] der(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}
