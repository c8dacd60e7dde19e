/*
 * Signals a server reply that could not be interpreted, with a fixed message and optionally the
 * underlying cause.
 */
package net.telrira.client;

class InvalidResponseException extends BaseException {
  InvalidResponseException() {
    super("The server returned an invalid response");
  }

  InvalidResponseException(Throwable t) {
    super("The server returned an invalid response", t);
  }
}
