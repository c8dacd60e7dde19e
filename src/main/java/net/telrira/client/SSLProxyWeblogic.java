/*
 * Gives client-certificate HTTPS through WebLogic's SSL classes, which take PEM text rather than a
 * key store. setCert splits the PEM into a private key and a certificate and loads them as the
 * context's local identity; createConnection then applies the resulting factory.
 */
package net.telrira.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import weblogic.net.http.HttpsURLConnection;
import weblogic.security.PEMInputStream;
import weblogic.security.SSL.SSLContext;
import weblogic.security.SSL.SSLSocketFactory;

class SSLProxyWeblogic implements SSLProxy {

    private SSLSocketFactory sockFact;

    public void setCert(InputStream certStream) throws IOException {
        try {
            StringBuffer pemBuilder = new StringBuffer(2048);

            // The stream is read to its end, and each byte is cast straight to a char, which suits
            // the ASCII text of PEM data.
            for (int ch = certStream.read(); ch != -1; ch = certStream.read()) {
                pemBuilder.append((char)ch);
            }

            String  pemText = pemBuilder.toString();

            // Both blocks must be in the same text; if either marker pair is missing, parsePEMData
            // throws IOException, which passes through unchanged.
            PEMInputStream keyStream = new PEMInputStream(Util.parsePEMData(pemText, "RSA PRIVATE KEY"));
            PEMInputStream pemCertStream = new PEMInputStream(Util.parsePEMData(pemText, "CERTIFICATE"));

            // the context's default trust manager and hostname verifier validate the server
            SSLContext ctx = SSLContext.getInstance("TLS");

            ctx.loadLocalIdentity(new InputStream[] { keyStream, pemCertStream });
            sockFact = ctx.getSocketFactory();
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception exp) {
            IOException ioExp = new IOException(exp.getMessage());
            Util.safeAppendStack(ioExp, exp);
            throw ioExp;
        }
    }

    public HttpURLConnection createConnection(String url) throws MalformedURLException, IOException, IllegalStateException {
        if (sockFact == null)
            throw new IllegalStateException("setCertFile not called");

        // Unlike the other proxies, this one sets no handler package property, so the connection
        // type comes from whatever handler is already in place.
        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sockFact);
        }

        return connection;
    }

}
