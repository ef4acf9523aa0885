package org.json.vladp;

/**
 * Thrown by the JSON classes when something goes wrong.
 */
public final class JsonException extends Exception
{
  /**
   * Kept here because super only receives the message, so getCause reads this field.
   */
  private Throwable cause;


  public JsonException(String message)
  {
    super(message);
  }


  public JsonException(Throwable cause)
  {
    // cause must be non-null, since its message is read.
    super(cause.getMessage());
    this.cause = cause;
  }


  @Override
  public final Throwable getCause()
  {
    return cause;
  }
}
