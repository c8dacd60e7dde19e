/*
 * Checked exception with no message; only this package can construct it.
 */
package net.telrira.client;

public class IncorrectCredentialsException extends Exception {
  IncorrectCredentialsException() {
    super();
  }
}
