package org.json.vladp;

import java.util.Vector;

public class JsonArray
{

  public Vector values;


  public JsonArray()
  {
    this.values = new Vector();
  }


  /**
   * Construct a JSONArray from a JSONTokener.
   * @param x A JSONTokener
   * @throws JsonException If there is a syntax error.
   */
  public JsonArray(JsonTokener x) throws JsonException
  {
    this();
    // Anything other than '[' at the start is a syntax error.
    if (x.peek() == '[')
    {
      if (x.peek() == ']')
      {
        return;
      }
      x.advance();
    } else
    {
      throw x.syntaxError("A JSONArray text must start with '['");
    }
    for (; ; )
    {
      // A ',' where a value is expected stores null for that slot.
      if (x.peek() == ',')
      {
        x.advance();
        values.addElement(null);
      } else
      {
        // Steps past the current character before reading the value.
        x.advance();
        values.addElement(x.nextValue());
      }
      switch (x.peek())
      {
        case ',':
        // Both ',' and ';' are accepted as separators.
        case ';':
          if (x.peek() == ']')
          {
            return;
          }
          x.advance();
          break;
        case ']':
          return;
        default:
          // Any other character after a value ends parsing with an error.
          throw x.syntaxError("Expected a ',' or ']'");
      }
    }
  }


  /**
   * Make a string from the contents of this JSONArray. The
   * <code>separator</code> string is inserted between each element.
   * @param separator A string that will be inserted between the elements.
   * @return a string.
   */
  private String join(String separator) throws JsonException
  {
    // The separator goes only between elements, so an empty array joins to "".
    int len = values.size();
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < len; i += 1)
    {
      if (i > 0)
      {
        sb.append(separator);
      }
      // Each element is rendered through JsonObject.valueToString.
      sb.append(JsonObject.valueToString(values.elementAt(i)));
    }
    return sb.toString();
  }


  /**
   * Append a Object value. This increases the array's length by one.
   * @param value A Object value.
   * @return this.
   */
  public final JsonArray put(Object value)
  {
    values.addElement(value);
    return this;
  }


  /**
   * Get the JSONObject associated with an index.
   * @param index The index.
   * @return A JSONObject value.
   * @throws JsonException If there is no value for the index or if the
   * value is not a JSONObject
   */
  public final JsonObject getJsonObject(int index) throws JsonException
  {
    // A stored null and an out-of-range index are both reported as not found.
    Object o = opt(index);
    if (o == null)
    {
      throw new JsonException("JSONArray[" + index + "] not found.");
    } else if (o instanceof JsonObject)
    {
      return (JsonObject) o;
    } else
    {
      throw new JsonException("JSONArray[" + index + "] is not a JSONObject.");
    }
  }


  /**
   * Get the optional object value associated with an index.
   * @param index The index.
   * @return A value or null if there is no
   *         value at that index.
   */
  public final Object opt(int index)
  {
    // Returns null for a negative or too-large index instead of throwing.
    return (index < 0 || index >= values.size()) ? null : values.elementAt(index);
  }


  /**
   * Get the optional JSONObject associated with an index. Null is returned if
   * there is no value at the index, or if the index points to something other than
   * a JSONObject.
   * @param index The index.
   * @return A JSONObject value.
   */
  public final JsonObject optJsonObject(int index)
  {
    Object o = opt(index);
    return o instanceof JsonObject ? (JsonObject) o : null;
  }


  @Override
  public boolean equals(Object o)
  {
    // Equality and hash both come from the element Vector, so the two stay consistent.
    return o instanceof JsonArray && this.values.equals(((JsonArray) o).values);
  }


  @Override
  public int hashCode()
  {
    return values.hashCode();
  }


  @Override
  public String toString()
  {
    String res = null;
    try
    {
      // If join throws, the exception is swallowed and null is returned.
      res = new StringBuffer().append('[').append(join(",")).append(']').toString();
    } catch (Exception e)
    {
    }
    return res;
  }
}
