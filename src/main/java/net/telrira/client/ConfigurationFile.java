/*
 * Reads a line-based configuration of directives and turns it into a ConnectionDetailsListFactory
 * (servers in file order, balance flag and an SSL proxy loaded with a certificate) plus a connect
 * timeout in milliseconds. Each constructor first loads the shared message bundle with
 * initResource, because parsing and error reporting read their directive names and messages from
 * it, and then runs parseStream. parseStream pulls tokens from the tokenizer held in the file
 * field, and doAuthorityServer reads the arguments of the current line from that same tokenizer.
 * After the loop at least one server and one certificate are required, and only then is the proxy
 * built and attached. Callers read the results through the two getters.
 */
package net.telrira.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ConfigurationFile {

  private static Log log = LogFactory.getLog(ConfigurationFile.class);

  /**
   * Replaced by every parseStream run; AuthorityServer lines append to it and the SSL proxy is
   * attached at the end.
   */
  private ConnectionDetailsListFactory authorityServerFactory;
  /**
   * Milliseconds; kept at 15 seconds unless a ConnectTimeout directive supplies a value in
   * seconds.
   */
  private int connectTimeout = 15000;
  /**
   * Shared between parseStream and doAuthorityServer so both advance through the same token
   * stream.
   */
  private StreamTokenizer file;
  /**
   * Null for the stream constructor, and in that case no fallback to the configuration file's
   * directory is tried for a relative certificate path.
   */
  private File confFile = null;
  /**
   * Static, so it is loaded once and then reused by every instance.
   */
  private static ResourceBundle resource = null;

  public ConfigurationFile(InputStream confStream, InputStream certStream)
      throws ConfigurationException {
    this.initResource();

    // With a separate certificate stream, a CertificateFile directive in the configuration is
    // later rejected as a conflict.
    if (certStream == null) {
      throw new ConfigurationException(resource.getString("invCertFile"));
    }

    this.parseStream(confStream, certStream);
  }

  public ConfigurationFile(File confFile) throws ConfigurationException {
    this.confFile = confFile;
    this.initResource();
    // try-with-resources closes the configuration stream whether parsing succeeds or throws.
    try (InputStream confStream = new FileInputStream(confFile)) {
      this.parseStream(confStream, null);
    }
    catch (FileNotFoundException exp) {
      // Caught before IOException because FileNotFoundException is its subclass and needs its own
      // message.
      throw new ConfigurationException(
          resource.getString("notFound"),
          exp
      );
    }
    catch (IOException exp) {
      throw new ConfigurationException(resource.getString("couldNotRead"), exp);
    }
  }

  private synchronized void initResource() throws ConfigurationException {
    log.debug("Initialising configuration resource");

    // Returns at once after the first successful load; a failed lookup leaves resource null, so
    // the next call tries again.
    if (resource != null) {
      return;
    }

    try {
      resource = ResourceBundle.getBundle("net.telrira.client.ConfigurationResource");
    }
    catch (MissingResourceException exp) {
      throw new ConfigurationException(exp);
    }
  }

  private void parseStream(InputStream fileStream, InputStream certStream)
      throws ConfigurationException {
    boolean gotServer = false;
    boolean gotBalanceServers = false;
    boolean gotConnectTimeout = false;
    boolean balanceServers = false;
    String jsseProvider = null;
    // ln records the directive's own line before its arguments are read, so errors point at that
    // line even if a later token has passed a line end.
    int ln, i; // Line number for ConfigurationException

    try {
      log.debug("Beginning parsing config stream");

      BufferedReader infile;
      
      try {
        authorityServerFactory = new ConnectionDetailsListFactory();
        infile = new BufferedReader(new InputStreamReader(fileStream));
      }
      catch (Exception exp) {
        throw new ConfigurationException(resource.getString("couldNotRead"), exp);
      }

      file = new StreamTokenizer(infile);

      String authorityServerDr  = resource.getString("authorityServer");
      String balanceServersDr   = resource.getString("balanceServers");
      String certificateFileDr  = resource.getString("certificateFile");
      String connectTimeoutDr   = resource.getString("connectTimeout");
      String jsseProviderDr     = resource.getString("jsseProvider");
      String word;

      // resetSyntax also drops number parsing, so a port or timeout arrives as text in sval and is
      // converted with Integer.parseInt.
      file.resetSyntax();
      // Line ends come back as TT_EOL tokens; the code uses them to find missing arguments and
      // extra tokens.
      file.eolIsSignificant(true);
      file.whitespaceChars(0, 32);
      // Every printable byte is a word character, so "AuthorityServer host 443" yields three word
      // tokens and then TT_EOL; the quote and comment settings below override this range for those
      // characters.
      file.wordChars(33, 255);
      file.quoteChar('\'');
      file.quoteChar('"');
      file.commentChar('#');

      // Look for all directives in the input file
      InputStream certFile = null;

      // If a separate cert stream has been passed in, this should be used.
      if (certStream != null) {
        // A supplied stream already counts as the certificate, so the final check passes and a
        // CertificateFile directive triggers the gotCertIS error.
        certFile = certStream;
      }

      try {
        while (file.nextToken() != StreamTokenizer.TT_EOF) {
          word = file.sval;

          // TT_EOL and TT_EOF tokens have a null sval, which is why blank lines and comment-only
          // lines are skipped here.
          if (word == null) {
            continue;
          }
          else if (word.equals(authorityServerDr)) {
            // AuthorityServer <hostname> <port>
            doAuthorityServer(resource, authorityServerFactory);
            // AuthorityServer may repeat; each occurrence appends another host in file order.
            gotServer = true;
          }
          else if (word.equals(balanceServersDr)) {
            // BalanceServers
            // Duplicates are disallowed here.
            log.debug("Got BalanceServers directive");
            if (gotBalanceServers) {
              throw new ConfigurationException(
                  resource,
                  file.lineno(),
                  resource.getString("duplicate")
              );
            }

            // Balancing takes effect in the factory, which shuffles a copy of the server list each
            // time one is created.
            authorityServerFactory.setBalanceServers(true);
            balanceServers = true;
            gotBalanceServers = true;
          }
          else if (word.equals(certificateFileDr)) {
            // CertificateFile <path>
            log.debug("Got CertificateFile directive");
            ln = file.lineno();

            if (certStream != null) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("gotCertIS")
              );
            }
            else if (certFile != null) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("duplicate")
              );
            }

            if (file.nextToken() == StreamTokenizer.TT_EOL) {
              // Incorrect syntax
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("incorrect")
              );
            }

            // Reached when the path token is end of file, whose sval is null.
            if (file.sval == null) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("noCertFile")
              );
            }

            /* If a relative path was not found, try its file name in the
             * directory of the configuration file.
             */
            File certPath = new File(file.sval);

            // At most two attempts: the path as written, then, only for a relative path when the
            // configuration came from a file, the bare file name in that file's directory. For
            // example, a config at /etc/app/client.conf with "CertificateFile certs/ca.pem" that
            // is missing from the working directory retries /etc/app/ca.pem.
            for (i = 0; i < 2; i++) {
              try {
                certFile = new FileInputStream(certPath);
                break;
              }
              catch (FileNotFoundException exp) {
                if (i == 0 && confFile != null && certPath.isAbsolute() == false) {
                  certPath = new File(
                      confFile.getAbsoluteFile().getParent(),
                      certPath.getName()
                  );
                }
                else {
                  // Okay, just throw this current one
                  throw new ConfigurationException(
                      resource,
                      ln,
                      resource.getString("noCertFile"),
                      exp
                  );
                }
              }
            }
          }
          else if (word.equals(connectTimeoutDr)) {
            // ConnectTimeout <seconds>
            log.debug("Got ConnectTimeout directive");
            ln = file.lineno();
            int timeout;

            if (gotConnectTimeout) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("duplicate")
              );
            }

            if (file.nextToken() == StreamTokenizer.TT_EOL) {
              // Incorrect syntax
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("incorrect")
              );
            }

            try {
              timeout = Integer.parseInt(file.sval);
            }
            catch (Exception exp) {
              // Unparseable text is mapped to -1 so it fails the same range check as a negative
              // number.
              timeout = -1;
            }

            if (timeout < 0) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("timeout")
              );
            }

            // Converts seconds to milliseconds; for example "30" becomes 30000, and "0" is
            // accepted as 0.
            connectTimeout = timeout * 1000;
            gotConnectTimeout = true;
          }
          else if (word.equals(jsseProviderDr)) {
            // JSSEProvider <provider>
            log.debug("Got JSSEProvider directive");
            ln = file.lineno();

            // A non-null provider means an earlier JSSEProvider line was already accepted.
            if (jsseProvider != null) {
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("duplicate")
              );
            }

            if (file.nextToken() == StreamTokenizer.TT_EOL) {
              // Incorrect syntax
              throw new ConfigurationException(
                  resource,
                  ln,
                  resource.getString("incorrect")
              );
            }

            jsseProvider = file.sval;

            // The error message lists every name in VALID_PROXIES after the base text so the user
            // sees which values are allowed.
            if (! SSLProxyDelegator.isValidProxy(jsseProvider)) {
              String errStr = resource.getString("provider");

              for (i = 0; i < SSLProxyDelegator.VALID_PROXIES.length; i++) {
                errStr += " "+ SSLProxyDelegator.VALID_PROXIES[i];
              }

              throw new ConfigurationException(resource, ln, errStr);
            }
          }
          else {
            throw new ConfigurationException(
                resource,
                file.lineno(),
                resource.getString("unknown")
            );
          }
          
          // Each directive must end its line (or the file) after its arguments; BalanceServers
          // takes none, so any word after it fails here.
          if (file.nextToken() != StreamTokenizer.TT_EOL && file.ttype != StreamTokenizer.TT_EOF) {
            // Incorrect syntax, etc
            throw new ConfigurationException(
                resource,
                file.lineno(),
                resource.getString("incorrect")
            );
          }
        }
      }
      catch (IOException exp) {
        throw new ConfigurationException(
            resource,
            file.lineno(),
            resource.getString("couldNotRead"),
            exp
        );
      }

      // Now check for errors
      if (! gotServer || certFile == null) {
        // A configuration needs at least one AuthorityServer and a certificate, either from a
        // CertificateFile line or from the separate stream.
        throw new ConfigurationException(
            resource.getString("need")
        );
      }

      // Okay, we've got everything.
      try {
        // jsseProvider is still null here when no JSSEProvider directive appeared.
        SSLProxy proxy = SSLProxyDelegator.initProxy(jsseProvider);

        proxy.setCert(certFile); 
        authorityServerFactory.setSSLProxy(proxy);
      }
      catch (Exception exp) {
        // Any failure while building the proxy or loading the certificate is reported as an
        // invalid certificate.
        throw new ConfigurationException(
            resource.getString("invCertFile"),
            exp
        );
      }
    }
    finally {
      log.debug("Finished parsing config stream");
    }
  }

  /**
   * Reads the hostname and port from the current line and appends them to servers; it stops right
   * after the port, so parseStream's end-of-line check catches extra words.
   */
  private void doAuthorityServer(
      ResourceBundle resource,
      ConnectionDetailsListFactory servers
      )
      throws ConfigurationException, IOException {
    int thePort;

    log.debug("Processing AuthorityServer directive");

    // Reading TT_EOL has already advanced the tokenizer's line counter, so one is subtracted to
    // report the directive's own line.
    if (file.nextToken() == StreamTokenizer.TT_EOL) {
      // Not specified
      throw new ConfigurationException(
          resource,
          file.lineno() - 1,
          resource.getString("requires")
      );
    }

    String hostname = file.sval;

    if (file.nextToken() == StreamTokenizer.TT_EOL) {
      // Not specified
      throw new ConfigurationException(
          resource,
          file.lineno() - 1,
          resource.getString("requires")
      );
    }

    // Check the port number
    try {
      // Non-numeric text becomes -1 and is rejected along with negative numbers; 0 passes.
      thePort = Integer.parseInt(file.sval);
    }
    catch (Exception exp) {
      thePort = -1;
    }

    if (thePort < 0) {
      throw new ConfigurationException(
          resource,
          file.lineno(),
          resource.getString("port")
      );
    }

    servers.append(hostname, thePort);
  }

  public ConnectionDetailsListFactory getAuthorityServerFactory() {
    return authorityServerFactory;
  }

  /**
   * Milliseconds, already converted from the seconds given in the file.
   */
  public int getConnectTimeout() {
    return connectTimeout;
  }
}
