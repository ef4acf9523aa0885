package com.fenvovel.actemplate;

import com.fenvovel.framework.actemplate.TemplateItem;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a template from a flat list of strings in which each tag string is followed by its value
 * string. Name, title and trailing items are exposed through TemplateItem.
 */
public final class ActTemplateParser
  implements TemplateItem
{
  private static String TAG_VALUE = "i";
  private static String TAG_LABEL = "cn";
  private static String TAG_LIST_A = "a1l";
  private static String TAG_SIZE = "a1s";
  private static String TAG_LIST_B = "a2l";
  private static String TAG_CI_LIST = "cil";
  private static String TAG_CC_LIST = "ccl";
  private static String TAG_STL = "stl";
  private static String TAG_MIN_SIZE = "smi";
  private static String TAG_MAX_SIZE = "smx";
  private static String TAG_AS_LIST = "asl";
  private static String TAG_ZI = "zil";
  private static String TAG_ZMIN = "zmi";
  private static String TAG_ZMAX = "zmx";
  private static String TAG_ZID = "zid";
  private static String TAG_CT = "ctl";
  private static String TAG_HEC = "hec";
  private static String TAG_S1 = "s1l";
  private static String TAG_S2 = "s2l";
  private static String TAG_FIM = "fim";
  private static String TAG_CTA = "ctl_a";
  private String primaryValue = "";
  private String secondaryValue = "";
  private Vector extraValues;
  
  protected ActTemplateParser() {}
  
  /**
   * Returns null only for a null buffer. An empty buffer, or one with no known tags, yields an
   * item with empty name and title and null items.
   */
  public static TemplateItem parse(DataBuffer buffer)
  {
    if (buffer != null)
    {
      ActTemplateParser template = new ActTemplateParser();
      // Holds raw values keyed by tag and is read only by the "fim" mapping. A repeated tag
      // overwrites the earlier value.
      Hashtable rawValues = new Hashtable();
      for (int i = 0; i < buffer.getStringCount(); i++)
      {
        // A tag not listed below advances by one slot only, so the string after an unknown tag is
        // itself read as a tag.
        String tag = buffer.readString(i);
        if (tag.equals(TAG_VALUE))
        {
          // Consumes the value slot; the loop's own increment then moves on to the next tag.
          i++;
          template.primaryValue = buffer.readString(i);
          rawValues.put(TAG_VALUE, buffer.readString(i));
        }
        else if (tag.equals(TAG_LABEL))
        {
          i++;
          template.secondaryValue = buffer.readString(i);
          rawValues.put(TAG_LABEL, buffer.readString(i));
        }
        else if (tag.equals(TAG_LIST_A))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_LIST_A, buffer.readString(i));
        }
        else if (tag.equals(TAG_SIZE))
        {
          i++;
          // A non-numeric value throws NumberFormatException out of parse, so nothing is returned
          // for the whole buffer.
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_LIST_B))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_LIST_B, buffer.readString(i));
        }
        else if (tag.equals(TAG_CI_LIST))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_CI_LIST, buffer.readString(i));
        }
        else if (tag.equals(TAG_CC_LIST))
        {
          i++;
          String value = buffer.readString(i);
          Vector parts = new Vector();
          // Splits on '#', keeping empty inner pieces but dropping a trailing empty one: "a##b#"
          // gives "a", "", "b".
          while (value.indexOf('#') != -1)
          {
            String part = value.substring(0, value.indexOf('#'));
            value = value.substring(value.indexOf('#') + 1);
            parts.addElement(part);
          }
          if ((value != null) && (value.length() != 0)) {
            parts.addElement(value);
          }
        }
        else if (tag.equals(TAG_STL))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_STL, buffer.readString(i));
        }
        else if (tag.equals(TAG_MIN_SIZE))
        {
          i++;
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_MAX_SIZE))
        {
          i++;
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_AS_LIST))
        {
          i++;
          Vector parts = new Vector();
          String value = buffer.readString(i);
          while (value.indexOf('#') != -1)
          {
            String part = value.substring(0, value.indexOf('#'));
            value = value.substring(value.indexOf('#') + 1);
            parts.addElement(part);
          }
          if ((value != null) && (value.length() != 0)) {
            parts.addElement(value);
          }
        }
        else if (tag.equals(TAG_ZI))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_ZI, buffer.readString(i));
        }
        else if (tag.equals(TAG_ZMIN))
        {
          i++;
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_ZMAX))
        {
          i++;
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_ZID))
        {
          i++;
          Integer.parseInt(buffer.readString(i));
        }
        else if (tag.equals(TAG_CT))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_CT, buffer.readString(i));
        }
        else if (tag.equals(TAG_HEC))
        {
          i++;
          String value = buffer.readString(i);
          // lines are separated by a literal backslash followed by 'n'
          if (((value == null) || (value.length() <= 0) || (value.indexOf("\\n") != -1)) && (value.indexOf("\\n") != -1))
          {
            // Only the first three lines are told apart by lineIndex; text after the last
            // separator is never visited.
            int lineIndex = 0;
            while (value.indexOf("\\n") != -1)
            {
              if (lineIndex == 0) {
                value.substring(0, value.indexOf("\\n"));
              } else if (lineIndex == 1) {
                value.substring(0, value.indexOf("\\n"));
              } else if (lineIndex == 2) {
                value.substring(0, value.indexOf("\\n"));
              }
              // Adding 2 skips both characters of the separator.
              value = value.substring(value.indexOf("\\n") + 2);
              lineIndex++;
            }
          }
        }
        else if (tag.equals(TAG_S1))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_S1, buffer.readString(i));
        }
        else if (tag.equals(TAG_S2))
        {
          i++;
          buffer.readString(i);
          rawValues.put(TAG_S2, buffer.readString(i));
        }
        else if (tag.equals(TAG_FIM))
        {
          i++;
          String value = buffer.readString(i);
          // entries are '#'-separated, each of the form "keys:keys" with ','-separated keys
          Vector entries = new Vector();
          // With a '#', each piece before a '#' is trimmed and text after the last '#' is not
          // kept, so "i:cn#s1l:s2l" yields only "i:cn". Without a '#', the whole value is one
          // untrimmed entry.
          if (value.indexOf('#') != -1)
          {
            while (value.indexOf('#') != -1)
            {
              String entry = value.substring(0, value.indexOf('#'));
              value = value.substring(value.indexOf('#') + 1);
              entries.addElement(entry.trim());
            }
          }
          else
          {
            entries.addElement(value);
          }
          Vector mappings = new Vector();
          for (int j = 0; j < entries.size(); j++)
          {
            String entry = (String)entries.elementAt(j);
            // An entry without ':' produces no mapping.
            if (entry.indexOf(':') != -1)
            {
              String sourceKeys = entry.substring(0, entry.indexOf(':'));
              String targetKeys = entry.substring(entry.indexOf(':') + 1);
              String[][] mapping = new String[2][];
              // Each key maps to the value stored under that tag, or "" if absent. Every key but
              // the last is trimmed. "i,cn" gives the values of i and cn in that order.
              if (sourceKeys.indexOf(',') != -1)
              {
                Vector keys = new Vector();
                while (sourceKeys.indexOf(',') != -1)
                {
                  String key = sourceKeys.substring(0, sourceKeys.indexOf(','));
                  sourceKeys = sourceKeys.substring(sourceKeys.indexOf(',') + 1);
                  keys.addElement(key.trim());
                }
                keys.addElement(sourceKeys);
                String[] values = new String[keys.size()];
                for (int k = 0; k < keys.size(); k++)
                {
                  String key = (String)keys.elementAt(k);
                  if (rawValues.containsKey(key)) {
                    values[k] = ((String)rawValues.get(key));
                  } else {
                    values[k] = "";
                  }
                }
                mapping[0] = values;
              }
              else if (rawValues.containsKey(sourceKeys))
              {
                mapping[0] = new String[] { (String)rawValues.get(sourceKeys) };
              }
              // Same rules as the source keys, filling mapping[1].
              if (targetKeys.indexOf(',') != -1)
              {
                Vector keys = new Vector();
                while (targetKeys.indexOf(',') != -1)
                {
                  int separator = targetKeys.indexOf(',');
                  String key = targetKeys.substring(0, separator);
                  targetKeys = targetKeys.substring(separator + 1);
                  keys.addElement(key.trim());
                }
                keys.addElement(targetKeys);
                String[] values = new String[keys.size()];
                for (int k = 0; k < keys.size(); k++)
                {
                  String key = (String)keys.elementAt(k);
                  if (rawValues.containsKey(key)) {
                    values[k] = ((String)rawValues.get(key));
                  } else {
                    values[k] = "";
                  }
                }
                mapping[1] = values;
              }
              else if (rawValues.containsKey(targetKeys))
              {
                mapping[1] = new String[] { (String)rawValues.get(targetKeys) };
              }
              mappings.addElement(mapping);
            }
          }
          // Later mappings only see tags that come after this one in the buffer.
          rawValues.clear();
        }
        else if (tag.equals(TAG_CTA))
        {
          // all remaining strings belong to this tag
          Vector items = new Vector();
          // This tag ends parsing and returns at once. extraValues stays null when nothing follows
          // it.
          i++;
          for (; i < buffer.getStringCount(); i++) {
            items.addElement(buffer.readString(i));
          }
          if (!items.isEmpty()) {
            template.extraValues = items;
          }
          return template;
        }
      }
      return template;
    }
    return null;
  }
  
  @Override
  public final String getName()
  {
    return primaryValue;
  }
  
  @Override
  public final String getTitle()
  {
    return secondaryValue;
  }
  
  @Override
  public final Vector getItems()
  {
    return extraValues;
  }
}
