/*
 * Reads and writes a user's resource profile over one transport, tagging each request with the
 * stored session ID. Both methods are synchronized, so one instance sends only one request at a
 * time over its shared transport.
 */
package net.telrira.client;

import org.ksoap2.serialization.SoapObject;

class Profile {
  private HttpsTransport transport;
  private String sessionID;
  /**
   * Milliseconds passed to every send from this class.
   */
  private static final int CONNECT_TIMEOUT = 60000;

  public Profile(
      HttpsTransport transport,
      String sessionID
      )
  {
    this.transport = transport;
    this.sessionID = sessionID;
  }

  public synchronized ResourceProfileEntry[] read(ResourceProfileID keys[])
      throws CannotCommunicateException
  {
    ReadProfileRequest request = new ReadProfileRequest(keys);
    request.setSessionID(sessionID);

    request.send(transport, CONNECT_TIMEOUT);

    ReadProfileReply reply;

    try {
      // The result must be a SoapObject that ReadProfileReply can decode; any other type, or a
      // reply that fails to decode, becomes CannotCommunicateException.
      reply = new ReadProfileReply((SoapObject) request.getResult());
    }
    catch (ClassCastException e) {
      throw new CannotCommunicateException("Server returned unexpected type");
    }
    catch (InvalidResponseException e) {
      throw new CannotCommunicateException(e);
    }

    return reply.getProfile();
  }

  public synchronized void write(ResourceProfileEntry[] entries)
      throws CannotCommunicateException
  {
    WriteProfileRequest request = new WriteProfileRequest(entries);
    request.setSessionID(sessionID);

    request.send(transport, CONNECT_TIMEOUT);

    try {
      // The write succeeds only when the server's result is exactly the string "OK".
      if (! ((String) request.getResult()).equals("OK")) {
        throw new CannotCommunicateException("Unexpected response from server");
      }
    }
    catch (ClassCastException e) {
      throw new CannotCommunicateException("Server returned unexpected type");
    }
  }
}
