package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

/**
 * Contains Athens server agent information.
 */
public class ServerInfo {

    String serverID = null;
    String serverVersion = null;
    String hostname = null;

    private ServerInfo() { }

    /**
     * A missing property or an unexpected response shape becomes InvalidResponseException, and the
     * original cause is dropped. The hostname is kept exactly as passed in and may be null.
     */
    ServerInfo(SoapObject rcvData, String hostname) throws InvalidResponseException {
        try {
            this.serverID = rcvData.getProperty("serverID").toString();
            this.serverVersion = rcvData.getProperty("serverVersion").toString();

            this.hostname = hostname;
        }
        catch (Exception e) {
            throw new InvalidResponseException();
        }
    }

    /**
     * Get the server ID
     *
     * @return The server ID.
     */
    public String getServerID() {
        return this.serverID;
    }

    /**
     * Get the server version
     *
     * @return The server version.
     */
    public String getServerVersion() {
        return this.serverVersion;
    }

    /**
     * Get the hostname
     *
     * @return The hostname, or null if not obtained.
     */
    public String getHostname() {
        return this.hostname;
    }

}
