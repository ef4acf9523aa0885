/*
 * Serves localized strings and binary resources (mainly images) for one named bundle. Line-based
 * bundle files are read from classpath paths into persistent ByteMaps. A key -1000 stamp in
 * propertyStore records the version the stores were loaded with. The constructor calls refresh,
 * which loads the files only when that stamp is missing. Reads go through two HashtableCache
 * layers: strings keyed by id, and decoded images keyed by id plus dpi. Decoding needs an
 * imageFactory set through setImageFactory.
 */
package com.fenvovel.res;

import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.ui.uilite.LiteTheme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceBundleImpl
         implements ResourceStore, LiteTheme {
  private static byte[] PNG_HEADER = { (byte)0x89, (byte)0x50, 0x4e,
                                       0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00,
                                       0x00 };
  /**
   * Read from the -1000 stamp by refresh and written back by load; it stays 0 when no stamp
   * existed.
   */
  private int version;

  protected String name; /* bundle name */

  protected ByteMap propertyStore;

  protected ByteMap binaryStore;

  protected String locale;

  protected ObjectStore stringCache; /* cache to store Resolved strings */

  protected ObjectStore imageCache; /* cache to store the images */

  protected ComponentFactory imageFactory;

  public ResourceBundleImpl() {
  }

  /** The bundle's name (the screens' theme is known by it). */
  @Override
  public String getName() {
    return name;
  }

  protected ResourceBundleImpl(
           String _bundleName,
           ByteMap _propertyStore,
           ByteMap _binaryStore,
           ObjectStore _imageCache,
           String _locale,
           DataFactory dataFactory,
           Connection connection) {
    this(_bundleName, _propertyStore, _binaryStore, _imageCache, _locale,
             dataFactory, connection, true);
  }

  private ResourceBundleImpl(
           String _bundleName,
           ByteMap _propertyStore,
           ByteMap _binaryStore,
           ObjectStore _imageCache,
           String _locale,
           DataFactory dataFactory,
           Connection connection,
           boolean refreshData) {
    name = _bundleName;
    this.propertyStore = _propertyStore;
    this.binaryStore = _binaryStore;
    this.locale = _locale;

    stringCache = new HashtableCache();

    if(_imageCache == null) {
      imageCache = new HashtableCache();
    }
    else {
      imageCache = _imageCache;
    }
    refresh();
  }

  /**
   * Splits a line at the first tab, or failing that the first space, into an integer key and a
   * value. A non-numeric key throws NumberFormatException, and loadBundle's catch then abandons
   * the rest of that file.
   */
  private void parseLine(String path, String line,
           ByteMap locStore, boolean binary) {
    line = line.trim();
    if(line.length() == 0) /* ignore blank line */
    {
      return;
    }
    int index = line.indexOf('\t');
    if(index == -1) {
      index = line.indexOf(' ');
    }
    if(index == -1) /* key only */
    {
      // A bare key stores empty text for a property file, but is ignored in a binary file.
      int key = Integer.parseInt(line);
      if(!binary) {
        locStore.put(new Integer(key), "".getBytes());
      }
    }
    else {
      String key = line.substring(0, index).trim();
      String value = line.substring(index).trim();
      int intKey = Integer.parseInt(key);
      if(binary) {
        // Binary lines store a resource path rather than bytes, under the negated key. For
        // example, "12 a.png" under path /global/all/x stores "/global/all/x/a.png" at -12. The
        // positive key is removed so that loadImageBytes falls through to this path.
        String data = path + "/" + value;
        Integer k = new Integer(intKey);
        locStore.remove(k);
        locStore.put(new Integer(-intKey), data.getBytes());
      }
      else {
        String string = unescape(value);
        Integer k = new Integer(intKey);
        locStore.put(k, string.getBytes());
        stringCache.put(k, string);
      }
    }
  }

  /**
   * Returns the object decoded from the resource bytes, cached per id and dpi.
   */
  @Override
  public Object getValue(int id, int dpin) {
    // cache key combines the id and the low byte of the dpi
    int dpi = id << 8 | (0xff & dpin);
    Object image = null;
    try {
      Integer key = new Integer(dpi);
      if(imageCache.containsKey(key)) {
        image = imageCache.get(key);
        // isStale returns false here, so cached images are kept unless a subclass overrides it.
        if(isStale(image)) {
          imageCache.remove(key);
          image = null;
        }
      }
      try {
        if(image == null) {
          // A miss loads the bytes and decodes them. Every exception is swallowed, so any failure,
          // or a missing imageFactory, just yields null and nothing is cached.
          byte[] imageBytes = loadImageBytes(id);
          if(imageBytes != null && imageFactory != null) {
            image = imageFactory.decodeNamedObject(imageBytes, dpin, "" + id);
            if(image != null) {
              imageCache.put(key, image);
            }
          }
        }
      }
      catch(Throwable re) {
      }
    }
    catch(Throwable t) {
    }
    return image;
  }

  @Override
  public final String getLocale() {
    return locale;
  }

  @Override
  public final String getString(int key) {
    String value;
    // The cache is consulted first; bytes are converted with the platform default charset only on
    // a miss.
    Object cached = stringCache.get(new Integer(key));
    if(cached instanceof String) {
      return (String)cached;
    }
    byte target[] = propertyStore.get(new Integer(key));
    if(target == null) {
      return null;
    }
    try {
      value = new String(target);
      stringCache.put(new Integer(key), value);
    }
    catch(Exception ex) {
      value = null;
    }
    return value;
  }

  @Override
  public final void putString(int key, String value) {
    try {
      stringCache.put(new Integer(key), value);
    }
    catch(Exception ex) {
    }
    // The value is written through to the persistent store; a null value throws
    // NullPointerException here, after the cache put.
    propertyStore.put(new Integer(key), value.getBytes());
  }

  @Override
  public void putBytes(int key, byte[] value) {
    // All decoded images are dropped because the cache cannot be cleared per id. Removing the
    // negative key makes the raw bytes take precedence over any path entry.
    imageCache.clear();
    binaryStore.remove(new Integer(-key));
    binaryStore.put(new Integer(key), value);
  }

  @Override
  public final void setImageFactory(ComponentFactory _imageFactory) {
    this.imageFactory = _imageFactory;
  }

  @Override
  public final void load(String useLocale) {
    // Switching to a different non-null locale forces a reload. A null useLocale still replaces
    // the current locale, which then becomes "null" in the locale path.
    boolean needReload = useLocale != null && !useLocale.equals(this.locale);
    this.locale = useLocale;
    // Reload when the locale changes or the stamp is missing or differs from version; otherwise
    // the stores are kept as they are.
    if(propertyStore != null && propertyStore.containsKey(new Integer(-1000))) {
      byte[] value = propertyStore.get(new Integer(-1000));
      if(value == null || !new String(value).equals("" + version)) {
        needReload = true;
      }
    }
    else {
      needReload = true;
    }
    if(needReload) {
      stringCache.clear();
      imageCache.clear();
      // Global files load before locale files, so locale entries overwrite global ones with the
      // same key.
      String globalPath = "/global/all/" + name;
      String localePath = "/global/" + locale + "/" + name;
      loadBundle(globalPath, "bundle.property", propertyStore, false);
      loadBundle(globalPath, "bundle.binary", binaryStore, true);
      loadBundle(localePath, "bundle.property", propertyStore, false);
      loadBundle(localePath, "bundle.binary", binaryStore, true);
      // The stamp is written last, so an interrupted load leaves no stamp and refresh reloads next
      // time.
      propertyStore.put(new Integer(-1000), ("" + version).getBytes());
    }
  }

  protected final void loadBundle(
           String bundlePath,
           String bundleName,
           ByteMap locStore,
           boolean binary) {
    try {
      int lastIndex = 0;
      String _tempStr = bundlePath + "/" + bundleName;
      InputStream is = openResource(_tempStr);
      if(is != null) {
        // The whole file is read, however many reads that takes.
        byte[] data = readAll(is);
        if(data.length != 0) {

          // Each newline ends a line. The branch for the final byte handles a file that lacks a
          // trailing newline, and because it is an else branch a trailing newline never produces
          // an empty extra line.
          for(int i = 0; i < data.length; i++) {
            if(data[i] == '\n') {
              // new line...
              parseLine(bundlePath, new String(data, lastIndex, i - lastIndex)
                       .trim(), locStore, binary);
              lastIndex = i + 1;
            }
            else if(i == data.length - 1) {
              // last line without a trailing newline
              parseLine(bundlePath, 
                               new String(data, lastIndex, i - lastIndex + 1)
                                        .trim(), locStore, binary);
              lastIndex = i + 1;
            }
          }
        }
      }
    }
    catch(Throwable rex) {
    }
  }

  protected boolean isStale(Object _obj) {
    return false;
  }

  /* resolves backslash escapes: unicode, tab, carriage return, newline, form feed */
  @Override
  public final String unescape(String s) {
    int len = s.length();
    StringBuffer sb = new StringBuffer(len);
    for(int i = 0; i < len;) {
      char aChar = s.charAt(i++);
      if(aChar == '\\') {
        aChar = s.charAt(i++);
        if(aChar == 'u') {
          int value = 0;
          for(int j = 0; j < 4; j++) {
            aChar = s.charAt(i++);
            switch(aChar) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
              value = (value << 4) + aChar - '0';
              break;
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
              value = (value << 4) + 10 + aChar - 'a';
              break;
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
              value = (value << 4) + 10 + aChar - 'A';
              break;
            default:
              throw new IllegalArgumentException(
                       "Malformed \\uxxxx encoding.");
            }
          }
          sb.append((char)value);
        }
        else {
          // Other escaped characters are kept literally, so "\\\\" yields a single backslash.
          if(aChar == 't')
            aChar = '\t';
          else if(aChar == 'r')
            aChar = '\r';
          else if(aChar == 'n')
            aChar = '\n';
          else if(aChar == 'f')
            aChar = '\f';
          sb.append(aChar);
        }
      }
      else
        sb.append(aChar);
    }
    return sb.toString();
  }

  @Override
  public final void flush() {
    binaryStore.flush();
    propertyStore.flush();
  }

  @Override
  public final byte[] getBytes(int id) {
    byte[] imageBytes = loadImageBytes(id);
    // The bytes are handed out raw only when they do not begin with the full PNG_HEADER sequence
    // or no imageFactory is set; otherwise a SecurityException steers callers to image creation.
    if(imageFactory != null && imageBytes != null
             && imageBytes.length >= PNG_HEADER.length) {
      int i = 0;
      for(i = 0; i < PNG_HEADER.length; i++) {
        if(PNG_HEADER[i] != imageBytes[i]) {
          break;
        }
      }
      if(i == PNG_HEADER.length) {
        throw new SecurityException(
                 "Please use IUIFactoryBase.createImage() to create image");
      }
    }
    return imageBytes;
  }

  protected InputStream openResource(String name) {
    return getClass().getResourceAsStream(name);
  }

  @Override
  public final void close() // clean up
  {
    // After close, propertyStore and binaryStore are null, so later getString misses, load, flush
    // or loadImageBytes calls throw NullPointerException.
    if(imageCache != null) {
      imageCache.clear();
      imageCache = null;
    }
    propertyStore = null;
    binaryStore = null;
  }

  protected byte[] loadImageBytes(int id) {
    byte[] imageBytes = null;
    // Lookup order: raw bytes stored under the id, then the path stored under -id, then the locale
    // directory png, then the global png. The first non-null result wins.
    Object temp = binaryStore.get(new Integer(id));
    if(temp != null) {
      return (byte[])temp;
    }
    
    // a negative id maps to the resource path of the binary entry
    temp = binaryStore.get(new Integer(-id));
    
    if(temp != null) {
      imageBytes = readResource(new String((byte[]) temp));
    }
    if(imageBytes == null) {
      imageBytes = readResource("/global/" + locale + "/" + name + "/" + id
               + ".png");
    }

    if(imageBytes == null) {
      imageBytes = readResource("/global/all/" + name + "/" + id + ".png");
    }

    return imageBytes;
  }

  protected final void refresh() {
    // Runs at construction. When the stamp exists it only adopts its version, so a store loaded
    // earlier is reused without reading any files.
    boolean needReload = true;

    // key -1000 holds the version the stores were loaded with
    if(propertyStore != null) {
      if(propertyStore.containsKey(new Integer(-1000))) {
        byte[] value = propertyStore.get(new Integer(-1000));
        if(value != null) {
          needReload = false;
          version = Integer.parseInt(new String(value));
        }
      }
    }
    if(needReload) {
      load(locale);
    }
  }

  /**
   * Reads in 1 KB chunks until end of stream, and the finally block closes the stream even when a
   * read fails.
   */
  private static byte[] readAll(InputStream is) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int n;
    try {
      while((n = is.read(buf)) != -1)
        bos.write(buf, 0, n);
    }
    finally {
      is.close();
    }
    return bos.toByteArray();
  }

  /**
   * A null or empty path, a missing resource or any read failure all return null.
   */
  protected final byte[] readResource(String path) {
    try {
      if(path == null || path.length() <= 0)
        return null;
      InputStream is = openResource(path);
      if(is == null) {
        return null;
      }
      return readAll(is);
    }
    catch(Throwable t) {
      return null;
    }
  }
}
