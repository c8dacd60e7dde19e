/*
 * Picks the SSLProxy implementation for the running platform. The provider name, when given, must
 * exactly match one of VALID_PROXIES; when no name is given, the platform is probed for known
 * HttpsURLConnection classes.
 */
package net.telrira.client;

/**
 * Class to initialise the SSLProxy class for a JSSE implementation.
 *
 */
class SSLProxyDelegator {

    // list of valid SSLProxies
    static final String[] VALID_PROXIES = { "JDK14", "SunJSSE", "IBMJSSE",  "WebLogic" };

    /**
     * Initialise the SSLProxy.
     * If no JSSE provider is supplied, try to detect the provider.
     *
     * @throws UnsupportedOperationException    if no valid JSSE provider could be found.
     */
    static SSLProxy initProxy(String jsseProvider) throws UnsupportedOperationException {

        if (jsseProvider == null)
            return autoDetectProxy();

        // Each branch reads a fixed slot of VALID_PROXIES, so the array order must stay in step
        // with these branches: "IBMJSSE" is slot 2 and yields SSLProxyIBM, and matching is
        // case-sensitive.
        if (jsseProvider.equals(VALID_PROXIES[0]))
            return new SSLProxyJDK14();
        else if (jsseProvider.equals(VALID_PROXIES[1]))
            return new SSLProxyJSSE();
        else if (jsseProvider.equals(VALID_PROXIES[2]))
            return new SSLProxyIBM();
        else if (jsseProvider.equals(VALID_PROXIES[3]))
            return new SSLProxyWeblogic();
        else
            throw new UnsupportedOperationException("Unrecognised JSSEProvider");
    }

    /**
     * Probes run in a fixed order and the first class that loads wins, so a WebLogic runtime gets
     * the WebLogic proxy even when javax.net.ssl is also present.
     */
    private static SSLProxy autoDetectProxy() throws UnsupportedOperationException {

        try {
            Class.forName("weblogic.net.http.HttpsURLConnection");
            return new SSLProxyWeblogic();
        }
        catch (ClassNotFoundException e) {}

        try {
            Class.forName("com.ibm.net.ssl.HttpsURLConnection");
            return new SSLProxyIBM();
        }
        catch (ClassNotFoundException e) {}

        try {
            Class.forName("javax.net.ssl.HttpsURLConnection");
            return new SSLProxyJDK14();
        }
        catch(ClassNotFoundException e) {}

        try {
            Class.forName("com.sun.net.ssl.HttpsURLConnection");
            return new SSLProxyJSSE();
        }
        catch(ClassNotFoundException e) {}

        throw new UnsupportedOperationException("Unable to find a supported JSSE implementation for this Java platform. Are you sure you have a JSSE implementation installed?");
    }

    /**
     * Exact, case-sensitive membership test against VALID_PROXIES; a null argument throws
     * NullPointerException when equals is called on it.
     */
    static boolean isValidProxy(String proxy) {
        for (int i=0; i < VALID_PROXIES.length; i++)
            if (proxy.equals(VALID_PROXIES[i]))
                return true;

        return false;
    }

}
