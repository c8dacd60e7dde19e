/*
 * Stand-in for WebLogic's weblogic.security.SSL.SSLSocketFactory: holds the javax.net.ssl
 * factory that an SSLContext made.
 */
package weblogic.security.SSL;

public class SSLSocketFactory {

    final javax.net.ssl.SSLSocketFactory factory;

    SSLSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
        this.factory = factory;
    }
}
