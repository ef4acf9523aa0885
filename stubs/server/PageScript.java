package server;

import com.fenvovel.sdk.impl.data.TxNode;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An emitter of the browser's page-script record, for the stand-in's pages that run scripts: the
 * page's type-106 record (browsercore/script/ScriptData.load), whose strings are the names, whose
 * binary is the code and whose children are the functions (string 0 the name, strings 1.. the
 * parameters, longs 0 and 1 the first and the end word of the function in the code). The code is
 * the token words that fscript/ScriptReader reads (two bytes each, little-endian) and
 * fscript/ScriptInterpreter runs: 9000 name, 9100 string, 9500 number and 9600 external constant,
 * each followed by the index of its text among the names; 9200 ends a function; punctuation and
 * one-character operators are their own character codes; 9301-9306 == != <= >= && ||; 9401-9404
 * if else while return. A function is given as plain source text in that small language
 * (a statement list: calls, assignments, if/else, while, return), split here into those words.
 * This is an encoder only: it writes the format, it reads none.
 */
final class PageScript {
  private static final String[] KEYWORDS = {"if", "else", "while", "return"};
  private static final String[] CONSTANTS = {"FAIL", "FAILWITHOUTREFRESH", "CONTINUE", "SUCCESS", "NULL", "TRUE", "FALSE"};
  private static final String[] PAIRS = {"==", "!=", "<=", ">=", "&&", "||"};

  private final List<String> names = new ArrayList<String>();
  private final ByteArrayOutputStream code = new ByteArrayOutputStream();
  private final List<TxNode> functions = new ArrayList<TxNode>();

  /**
   * Adds a function: its name, its parameters' names and its body (statements, without the
   * enclosing braces).
   */
  PageScript function(String name, String[] parameters, String body) {
    TxNode f = Wire.node();
    f.writeString(name);
    for (String p : parameters) {
      f.writeString(p);
    }
    f.writeLong(code.size() / 2);
    emit(body);
    word(9200);
    f.writeLong(code.size() / 2);
    functions.add(f);
    return this;
  }

  /** The page's type-106 record. */
  TxNode record() {
    TxNode r = Wire.longs(106);
    for (String n : names) {
      r.writeString(n);
    }
    r.writeBytes(code.toByteArray());
    for (TxNode f : functions) {
      r.appendChild(f);
    }
    return r;
  }

  private void emit(String s) {
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (Character.isLetter(c) || c == '_') {
        int j = i;
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
          j++;
        }
        String w = s.substring(i, j);
        int k = indexOf(KEYWORDS, w);
        if (k >= 0) {
          word(9401 + k);
        } else {
          indexed(indexOf(CONSTANTS, w) >= 0 ? 9600 : 9000, w);
        }
        i = j;
      } else if (Character.isDigit(c)) {
        int j = i;
        while (j < s.length() && Character.isDigit(s.charAt(j))) {
          j++;
        }
        indexed(9500, s.substring(i, j));
        i = j;
      } else if (c == '"') {
        StringBuilder t = new StringBuilder();
        int j = i + 1;
        while (s.charAt(j) != '"') {
          if (s.charAt(j) == '\\') {
            j++;
          }
          t.append(s.charAt(j++));
        }
        indexed(9100, t.toString());
        i = j + 1;
      } else {
        int k = i + 1 < s.length() ? indexOf(PAIRS, s.substring(i, i + 2)) : -1;
        if (k >= 0) {
          word(9301 + k);
          i += 2;
        } else if ("(){},;=+-*/%<>!".indexOf(c) >= 0) {
          word(c);
          i++;
        } else {
          throw new IllegalArgumentException("not in the page-script language: '" + c + "' in " + s);
        }
      }
    }
  }

  private void indexed(int token, String text) {
    int at = names.indexOf(text);
    if (at < 0) {
      at = names.size();
      names.add(text);
    }
    word(token);
    word(at);
  }

  private void word(int w) {
    code.write(w & 0xff);
    code.write((w >> 8) & 0xff);
  }

  private static int indexOf(String[] a, String w) {
    for (int i = 0; i < a.length; i++) {
      if (a[i].equals(w)) {
        return i;
      }
    }
    return -1;
  }
}
