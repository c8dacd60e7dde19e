/*
 * Checked exception without a message; only this package constructs it.
 */
package net.telrira.client;

public class NoResourceAccessException extends Exception {
  NoResourceAccessException() {
    super();
  }
}
