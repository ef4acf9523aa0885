package org.json.vladp;

/**
 * Null object that equals null and prints as "null".
 */
final class JsonNull
{
  JsonNull()
  {
    this((byte) 0);
  }


  private JsonNull(byte x)
  {
  }


  /**
   * The clone method returns the same instance.
   * @return this object.
   */
  @Override
  protected final Object clone()
  {
    // Returning this keeps a single identity for copies.
    return this;
  }


  /**
   * A Null object is equal to the null value and to itself.
   * @param object An object to test for nullness.
   * @return true if the object parameter is this object or null.
   */
  @Override
  public final boolean equals(Object object)
  {
    // True only for null or this same instance, so an equal object need not be a JsonNull.
    return object == null || object == this;
  }


  /**
   * Get the "null" string value.
   * @return The string "null".
   */
  @Override
  public final String toString()
  {
    return "null";
  }
}
