/*
 * Builds client-certificate HTTPS connections on the IBM JSSE API. setCert turns a JKS key store
 * into a socket factory held in sockFact, and createConnection attaches that factory to each HTTPS
 * connection, so setCert must run first.
 */
package net.telrira.client;

import com.ibm.net.ssl.HttpsURLConnection;
import com.ibm.net.ssl.KeyManagerFactory;
import com.ibm.net.ssl.SSLContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;

class SSLProxyIBM implements SSLProxy {

    protected SSLSocketFactory sockFact = null;

    public void setCert(InputStream certStream) throws IOException {
        try {
            char[] passphrase = "".toCharArray();

            SSLContext ctx = SSLContext.getInstance("TLS");
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManFact = KeyManagerFactory.getInstance(algorithm);
            KeyStore keySt = KeyStore.getInstance("JKS");
            // The stream must hold a JKS key store, and the same passphrase unlocks both the store
            // and its private keys in init below.
            keySt.load(certStream, passphrase);

            keyManFact.init(keySt, passphrase);
            // use the default trust managers to validate the server certificate
            ctx.init(keyManFact.getKeyManagers(), null, null);
            sockFact = ctx.getSocketFactory();
        }
        catch (IOException exp) {
            throw exp;
        }
        catch (Exception exp) {
            // Other checked failures, such as an unknown algorithm or an unreadable key, are
            // rewrapped as IOException so callers see one exception type; the cause is linked only
            // on JDK 1.4 or later.
            IOException ioExp = new IOException(exp.getMessage());
            Util.safeAppendStack(ioExp, exp);
            throw ioExp;
        }
    }

    public HttpURLConnection createConnection(String url) throws MalformedURLException, IOException  {

        if (sockFact == null)
            throw new IllegalStateException("setCertFile() not called");

        System.setProperty("java.protocol.handler.pkgs","com.ibm.net.ssl.internal.www.protocol");

        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        // A non-HTTPS URL is returned without the factory, so no client certificate is attached to
        // it.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sockFact);
        }

        return connection;
    }

}
