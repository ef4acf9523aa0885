package org.json.vladp;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonObject
{

  public Hashtable values;


  public JsonObject()
  {
    this.values = new Hashtable();
  }


  /**
   * Construct a JSONObject from a JSONTokener.
   * @param x A JSONTokener
   * @throws JsonException If there is a syntax error or a duplicated key.
   */
  public JsonObject(JsonTokener x) throws JsonException
  {
    this();
    if (x.peek() != '{')
    {
      throw x.syntaxError("A JSONObject text must begin with '{'");
    }
    for (; ; )
    {
      char c = x.peek();
      switch (c)
      {
        case 0:
          throw x.syntaxError("A JSONObject text must end with '}'");
        case '}':
          return;
        default:
          x.advance();
      }
      String key = String.valueOf(x.nextValue());
      // The key is followed by ':', '=' or '=>'.
      c = x.peek();
      if (c == '=')
      {
        if (x.peek() != '>')
        {
          x.advance();
        }
      } else if (c != ':')
      {
        throw x.syntaxError("Expected a ':' after a key");
      }
      if (values.containsKey(key))
      {
        throw x.syntaxError("Duplicate key \"" + key + "\"");
      }
      Object value = x.nextValue();
      // A JSON null leaves the key out.
      if (value != null)
      {
        values.put(key, value);
      }
      switch (x.peek())
      {
        case ';':
        case ',':
          if (x.peek() == '}')
          {
            return;
          }
          x.advance();
          break;
        case '}':
          return;
        default:
          throw x.syntaxError("Expected a ',' or '}'");
      }
    }
  }


  /**
   * Puts quotes around a string and escapes the characters that JSON text can't hold as they are.
   */
  public static String quote(String string)
  {
    StringBuffer sb = new StringBuffer(string.length() + 2);
    sb.append('"');
    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);
      switch (c)
      {
        case '\\':
        case '"':
          sb.append('\\').append(c);
          break;
        case '\b':
          sb.append("\\b");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\f':
          sb.append("\\f");
          break;
        case '\r':
          sb.append("\\r");
          break;
        default:
          if (c < ' ')
          {
            String hex = Integer.toHexString(c);
            sb.append("\\u0000", 0, 6 - hex.length()).append(hex);
          } else
          {
            sb.append(c);
          }
      }
    }
    return sb.append('"').toString();
  }


  /**
   * Makes the JSON text of a value: null as null, a JsonString by its own text, numbers and
   * booleans as they print, JsonObject and JsonArray as their text, anything else as a quoted
   * string.
   * @param value The value.
   * @return Its JSON text.
   * @throws JsonException If a JsonString fails to make its text.
   */
  public static String valueToString(Object value) throws JsonException
  {
    if (value == null || value instanceof JsonNull)
    {
      return "null";
    }
    if (value instanceof JsonString)
    {
      String s;
      try
      {
        s = ((JsonString) value).toJsonString();
      } catch (Exception e)
      {
        throw new JsonException(e);
      }
      if (s == null)
      {
        throw new JsonException("Bad value from toJsonString: null");
      }
      return s;
    }
    if (value instanceof Number || value instanceof Boolean || value instanceof JsonObject
        || value instanceof JsonArray)
    {
      return value.toString();
    }
    return quote(value.toString());
  }


  @Override
  public String toString()
  {
    try
    {
      StringBuffer sb = new StringBuffer("{");
      Enumeration keys = values.keys();
      while (keys.hasMoreElements())
      {
        if (sb.length() > 1)
        {
          sb.append(',');
        }
        Object key = keys.nextElement();
        sb.append(quote(key.toString())).append(':').append(valueToString(values.get(key)));
      }
      return sb.append('}').toString();
    } catch (Exception e)
    {
      // As in JsonArray, a value that can't be written leaves null.
      return null;
    }
  }
}
