/*
 * Message-less checked exception that only this package can create.
 */
package net.telrira.client;

public class InvalidUsernameException extends Exception {
  InvalidUsernameException() {
    super();
  }
}
