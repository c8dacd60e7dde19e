/*
 * Checked exception whose message is always "Permission denied".
 */
package net.telrira.client;

public class PermissionDeniedException extends Exception {
  PermissionDeniedException() {
    super("Permission denied");
  }
}
