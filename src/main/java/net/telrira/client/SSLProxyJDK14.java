/*
 * Creates HTTPS connections that present a client certificate, using the standard javax.net.ssl
 * API. setCert loads a JKS key store into a TLS context and keeps its socket factory, and
 * createConnection fails with IllegalStateException until that has succeeded.
 */
package net.telrira.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class SSLProxyJDK14 implements SSLProxy {

    protected SSLSocketFactory sockFact = null;

    public void setCert(InputStream certStream) throws IOException {
        try {
            char[] passphrase = "".toCharArray();

            SSLContext ctx = SSLContext.getInstance("TLS");
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManFact = KeyManagerFactory.getInstance(algorithm);
            KeyStore keySt = KeyStore.getInstance("JKS");
            keySt.load(certStream, passphrase);

            keyManFact.init(keySt, passphrase);
            // use the default trust managers to validate the server certificate
            ctx.init(keyManFact.getKeyManagers(), null, null);
            // sockFact is assigned only after every step above succeeds, so a failed setCert
            // leaves any earlier factory in place.
            sockFact = ctx.getSocketFactory();
        }
        catch (IOException exp) {
            // An IOException from reading the key store passes through unchanged; only other
            // exceptions are rewrapped.
            throw exp;
        }
        catch (Exception exp) {
            IOException ioExp = new IOException(exp.getMessage());
            Util.safeAppendStack(ioExp, exp);
            throw ioExp;
        }
    }

    public HttpURLConnection createConnection(String url) throws MalformedURLException, IOException {

        if (sockFact == null)
            throw new IllegalStateException("setCertFile() not called");

        System.setProperty("java.protocol.handler.pkgs","javax.net.ssl");

        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();

        // A plain http URL yields a connection without the factory, so the client certificate is
        // sent only over HTTPS.
        if (connection instanceof HttpsURLConnection) {

            ((HttpsURLConnection) connection).setSSLSocketFactory(sockFact);
        }

        return connection;
    }

}
