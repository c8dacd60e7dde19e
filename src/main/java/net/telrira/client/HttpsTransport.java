/*
 * Sends a serialized SOAP envelope as an HTTPS POST over connections made by an SSLProxy and
 * parses the reply back into that envelope. call serializes once and then makes up to two
 * attempts; connecting and reading each run as a ServerTaskInvoker under TimedTask with their own
 * time limit. The tasks store any IOException instead of throwing, and call rethrows it on its own
 * thread. Only SSL handshake failures lead to another attempt, and the connection and streams are
 * held in fields so reset can close them between attempts.
 */
package net.telrira.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Wraps an HTTPS transport so that it is easier to use with kSOAP2
 */
class HttpsTransport {
  private static Log log = LogFactory.getLog(HttpsTransport.class);

  private String url;
  /**
   * The SOAPAction header defaults to a pair of double-quote characters, meaning a quoted empty
   * action.
   */
  private String soapAction = "\"\"";
  private HttpURLConnection connection;
  private OutputStream os;
  private InputStream is;
  private SSLProxy proxy;

  /**
   * Milliseconds allowed for the response to start arriving, independent of the connect timeout
   * passed to call.
   */
  private static final int READ_TIMEOUT = 60000;

  public HttpsTransport(SSLProxy proxy, String url) {
    this.proxy = proxy;
    this.url = url;
  }

  public HttpsTransport createNew() {
    return new HttpsTransport(
        proxy,
        url
    );
  }

  public void setEndpointUrl(String url) {
    this.url = url;
  }

  public String getEndpointUrl() {
    return url;
  }

  public String getHostname() {
    if (url == null) {
      return null;
    }

    // Hostname assumed to sit between :// and the last :
    // Otherwise the URL is invalid or malformed.
    int start = url.indexOf('/');
    int end = url.lastIndexOf(':');

    if (start == -1 || end == -1) {
      return null;
    }

    return url.substring(start + 2, end);
  }

  /**
   * Sets the default SOAPAction that is transmitted.
   */
  public void setSoapAction(String soapAction) {
    this.soapAction = soapAction;
  }

  public void call(SoapEnvelope envelope, int connectTimeout)
      throws IOException, XmlPullParserException, TimedTask.TimeoutException {

    // Restores the default if a caller set the action to null.
    if (soapAction == null) {
      soapAction = "\"\"";
    }

    IOException ioExp = new IOException("Maximum retries for request reached");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    XmlSerializer xw = new KXmlSerializer();
    SSLHandshakeException lastExp = null;

    // A null encoding uses the serializer's default; the request is serialized only once, and CRLF
    // is appended so a retry resends the same bytes.
    xw.setOutput(bos, null);
    envelope.write(xw);
    xw.flush();
    bos.write('\r');
    bos.write('\n');

    int maxTries = 2;

    // Convert the data to a raw byte array
    byte[] requestData = bos.toByteArray();
    
    while (maxTries > 0) {
      try {
        log.debug("Starting request (tries left: "+ (maxTries - 1) +")");

        // Each attempt gets a new connection from the proxy, since reset has disconnected the
        // previous one.
        connection = proxy.createConnection(url);

        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.setRequestProperty("User-Agent", "kSOAP/2 (HttpsTransport)");
        connection.setRequestProperty("SOAPAction", soapAction);

        connection.setRequestProperty( "Content-Type", "text/xml");
        // Length is the byte count of the serialized request, CRLF included.
        connection.setRequestProperty("Content-Length", ""+ requestData.length);

        connection.setRequestMethod("POST");

        // Inside one attempt connect is tried up to twice, and both tries share the single connect
        // time limit.
        ServerTaskInvoker connTask = new ServerTaskInvoker() {
          void invokeTask() throws IOException {
            int retries = 2;

            while (true) {
              try {
                connection.connect();
                break;
              }
              catch (IOException exp) {
                if (--retries == 0) {
                  throw exp;
                }
              }
            }
          }
        };

        // Try to connect to the URL. Connect timeout set here.
        log.debug("Connecting to service endpoint: "+ this.url);

        TimedTask.execute(connTask, connectTimeout);
        
        // A captured SSLHandshakeException rethrown here reaches the retry catch below; other
        // IOExceptions leave call directly.
        if (connTask.getException() != null) {
          // Something went wrong
          log.error("Connection failure.", connTask.getException());
          throw connTask.getException();
        }

        // Now write the stuff over
        os = connection.getOutputStream();
        os.write(requestData, 0, requestData.length);
        os.close();

        // An HTTP 500 reply is treated as a SOAP fault whose body comes from the error stream; any
        // other failing status rethrows the original exception.
        ServerTaskInvoker readTask = new ServerTaskInvoker() {
          void invokeTask() throws IOException {
            try {
              is = connection.getInputStream();
            }
            // Catch any SSL handshake exceptions and rethrow.
            // Otherwise, SOAP faults will be thrown.
            catch (SSLHandshakeException exp) {
              // This catch must stay before the IOException one, because SSLHandshakeException is
              // its subclass and would otherwise be handled as a status check instead of reaching
              // the retry logic.
              throw exp;
            }
            // Check if it is a SOAP Fault, and if so, access the information
            // we need.
            catch (IOException inputExp) {
              try {
                if (connection.getResponseCode() != 500) {
                  throw inputExp;
                }

                is = connection.getErrorStream();
              }
              // Some other error
              catch (IOException getErrExp) {
                throw getErrExp;
              }
            }
          }
        };

        // Now do our blocking read -
        log.debug("Sending request");
        TimedTask.execute(readTask, READ_TIMEOUT);

        if (readTask.getException() != null) {
          // Something went wrong
          throw readTask.getException();
        }

        // XML stuff
        XmlPullParser xp = new KXmlParser();
        // Namespace processing is turned on so the envelope can match its SOAP elements by
        // namespace.
        xp.setFeature(KXmlParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(is, null);

        // The soap envelope parses
        envelope.parse(xp);

        // We're out of this loop!
        return;
      }
      catch (SSLHandshakeException exp) {
        // Only this failure type is retried; the remembered exception is attached to the final
        // error once both attempts are used up.
        log.warn("Caught SSLHandshakeException. Retrying.", exp);
        lastExp = exp;
        reset();
        maxTries--;
      }
    }

    // Last exception
    Util.safeAppendStack(ioExp, lastExp);
    throw ioExp;
  }

  /**
   * Closes each resource and ignores any Throwable it raises, then nulls the field so a second
   * call does nothing.
   */
  public void reset() {
    log.debug("Resetting connection");
    if (os != null) {
      try {
        os.close();
      }
      catch (Throwable exp) {}

      os = null;
    }

    if (is != null) {
      try {
        is.close();
      }
      catch (Throwable exp) {}

      is = null;
    }

    if (connection != null) {
      try {
        connection.disconnect();
      }
      catch (Throwable exp) {}

      connection = null;
    }
  }

  /**
   * Inner class, so tasks can reach connection and is; run cannot throw checked exceptions, so the
   * IOException is stored, and a null value means the task finished without one.
   */
  abstract class ServerTaskInvoker implements Runnable {
    private IOException exp = null;

    public ServerTaskInvoker() {
    }

    public IOException getException() {
      return exp;
    }

    abstract void invokeTask() throws IOException;

    public void run() {
      try {
        invokeTask();
      }
      catch (IOException exp) {
        this.exp = exp;
      }
    }
  }
}
