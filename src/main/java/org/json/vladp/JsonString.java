package org.json.vladp;

/**
 * Lets a class provide its own JSON text.
 */
public interface JsonString
{
  /**
   * @return A JSON String.
   */
  public String toJsonString();
}
