/*
 * Checked exception carrying no message; its constructor is package-private.
 */
package net.telrira.client;

public class InvalidPasswordException extends Exception {
  InvalidPasswordException() {
    super();
  }
}
