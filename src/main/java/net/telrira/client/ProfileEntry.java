package net.telrira.client;

import java.util.Vector;

/**
 * Represents a single profile entry (a key with one or more values) in the
 * user's profile.
 */
public class ProfileEntry {
  private String key;
  
  // Should consist of strings
  private Vector value;

  public ProfileEntry(String key, String value) {
    Vector vValue = new Vector();
    vValue.add(value);

    this.key = key;
    this.value = vValue;
  }

  public ProfileEntry(String key, Vector value) {
    this.key = key;
    this.value = value;
  }

  /**
   * Returns only the first value. A null vector gives null, and an empty one throws from
   * elementAt(0).
   */
  public String getValue() {
    return (value != null) ? value.elementAt(0).toString() : null;
  }

  public Vector getValues() {
    return value;
  }

  /**
   * Appends another value and keeps the existing ones.
   */
  void setValue(String value) {
    this.value.add(value);
  }

  /**
   * Replaces the whole list with the vector as passed.
   */
  void setValues(Vector value) {
    this.value = value;
  }

  public String getKey() {
    return key;
  }
}
