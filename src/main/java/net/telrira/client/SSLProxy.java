package net.telrira.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * Interface for all SSL proxy classes.
 *
 */
interface SSLProxy {

    /**
     * Load the client certificate from the given stream.
     */
    void setCert(InputStream certStream) throws IOException;

    /**
     * Open a connection to the given URL using the loaded client certificate.
     */
    HttpURLConnection	createConnection(String url) throws MalformedURLException, IOException, IllegalStateException;

}
