/*
 * Checked exception with no message; construction is limited to this package.
 */
package net.telrira.client;

public class InvalidTokenException extends Exception {
  InvalidTokenException() {
    super();
  }
}
