/*
 * Provides client-certificate HTTPS on the older com.sun.net.ssl JSSE API, with the same contract
 * as the other SSLProxy classes: setCert must succeed before createConnection.
 */
package net.telrira.client;

import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;

class SSLProxyJSSE implements SSLProxy {

    protected SSLSocketFactory sockFact = null;

    public void setCert(InputStream certStream) throws IOException {
        try {
            char[] passphrase = "".toCharArray();

            SSLContext ctx = SSLContext.getInstance("TLS");
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManFact = KeyManagerFactory.getInstance(algorithm);
            KeyStore keySt = KeyStore.getInstance("JKS");
            // load reads the whole key store from certStream as JKS; a stream in another format
            // fails here and surfaces as IOException.
            keySt.load(certStream, passphrase);

            keyManFact.init(keySt, passphrase);
            // use the default trust managers to validate the server certificate
            ctx.init(keyManFact.getKeyManagers(), null, null);

            // The factory carries the key managers built from the store, so every later connection
            // it is applied to offers that client identity.
            this.sockFact = ctx.getSocketFactory();
        }
        catch (IOException exp) {
            throw exp;
        }
        catch (Exception exp) {
            IOException ioExp = new IOException(exp.getMessage());
            Util.safeAppendStack(ioExp, exp);
            throw ioExp;
        }

    }

    public HttpURLConnection createConnection(String url) throws  MalformedURLException, IOException, IllegalStateException {

        if (sockFact == null)
            throw new IllegalStateException("setCertFile() not called");

        // The handler package property is set on every call, before the URL is parsed, naming the
        // com.sun handler package.
        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");

        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();

        if (connection instanceof HttpsURLConnection) {

            ((HttpsURLConnection) connection).setSSLSocketFactory(sockFact);
        }

        return connection;
    }

}
