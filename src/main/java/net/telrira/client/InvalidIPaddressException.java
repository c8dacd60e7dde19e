/*
 * Checked exception without message or cause, created only inside this package.
 */
package net.telrira.client;

public class InvalidIPaddressException extends Exception {
  InvalidIPaddressException() {
    super();
  }
}
