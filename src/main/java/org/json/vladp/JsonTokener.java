package org.json.vladp;

/**
 * Reads JSON text one character at a time for JsonArray and JsonObject. peek() takes the next
 * character that is not white space; advance() steps back over the last character taken, so that
 * the next read sees it again.
 */
public class JsonTokener
{

  private final String source;

  private int index;


  public JsonTokener(String source)
  {
    this.source = source;
  }


  /**
   * Takes the next character, or 0 at the end of the text.
   */
  private char next()
  {
    if (index < source.length())
    {
      return source.charAt(index++);
    }
    // Past the end the index still moves, so advance() after the end steps back to it.
    index++;
    return 0;
  }


  /**
   * Takes the next character that is not white space, or 0 at the end of the text.
   * @return The character taken.
   */
  public final char peek()
  {
    for (; ; )
    {
      char c = next();
      if (c == 0 || c > ' ')
      {
        return c;
      }
    }
  }


  /**
   * Steps back one character, so that the last character taken is read again.
   */
  public final void advance()
  {
    if (index > 0)
    {
      index--;
    }
  }


  /**
   * Reads the characters up to the closing quote, resolving escapes.
   */
  private String nextString(char quote) throws JsonException
  {
    StringBuffer sb = new StringBuffer();
    for (; ; )
    {
      char c = next();
      if (c == 0 || c == '\n' || c == '\r')
      {
        throw syntaxError("Unterminated string");
      }
      if (c == quote)
      {
        return sb.toString();
      }
      if (c != '\\')
      {
        sb.append(c);
        continue;
      }
      c = next();
      switch (c)
      {
        case 'b':
          sb.append('\b');
          break;
        case 't':
          sb.append('\t');
          break;
        case 'n':
          sb.append('\n');
          break;
        case 'f':
          sb.append('\f');
          break;
        case 'r':
          sb.append('\r');
          break;
        case 'u':
          if (index + 4 > source.length())
          {
            throw syntaxError("Bad unicode escape");
          }
          try
          {
            sb.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
          } catch (NumberFormatException e)
          {
            throw syntaxError("Bad unicode escape");
          }
          index += 4;
          break;
        default:
          sb.append(c);
      }
    }
  }


  /**
   * Reads the next value: a string, number, true, false, null, JsonArray or JsonObject.
   * @return The value read; JSON null becomes null.
   * @throws JsonException If the text holds no value here.
   */
  public final Object nextValue() throws JsonException
  {
    char c = peek();
    switch (c)
    {
      case '"':
      case '\'':
        return nextString(c);
      case '{':
        advance();
        return new JsonObject(this);
      case '[':
        advance();
        return new JsonArray(this);
      default:
        break;
    }
    StringBuffer sb = new StringBuffer();
    while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0)
    {
      sb.append(c);
      c = next();
    }
    advance();
    String s = sb.toString().trim();
    if (s.length() == 0)
    {
      throw syntaxError("Missing value");
    }
    if (s.equals("true"))
    {
      return Boolean.TRUE;
    }
    if (s.equals("false"))
    {
      return Boolean.FALSE;
    }
    if (s.equals("null"))
    {
      return null;
    }
    char b = s.charAt(0);
    if ((b >= '0' && b <= '9') || b == '-' || b == '.')
    {
      try
      {
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
        {
          long l = Long.parseLong(s);
          if (l == (int) l)
          {
            return new Integer((int) l);
          }
          return new Long(l);
        }
        return new Double(s);
      } catch (NumberFormatException e)
      {
        // Not a number: the text stands as a plain string.
      }
    }
    return s;
  }


  /**
   * Makes a JsonException that tells where in the text the error lies.
   * @param message What is wrong.
   * @return The exception, for the caller to throw.
   */
  public final JsonException syntaxError(String message)
  {
    return new JsonException(message + " at character " + index);
  }
}
