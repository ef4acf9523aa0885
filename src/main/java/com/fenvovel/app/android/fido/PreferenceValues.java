package com.fenvovel.app.android.fido;

import java.io.UnsupportedEncodingException;

  public class PreferenceValues {
     String stringValue;
     long longValue;

     public PreferenceValues() {
     }

     PreferenceValues(AndroidFidoResourceManager manager) {
     }

     public static String decodeString(final byte[] bytes, final String encoding) {
        try {
           return bytes == null ? null : new String(bytes, encoding);
        } catch (UnsupportedEncodingException caught) {
           throw new IllegalStateException(encoding + ": " + caught);
        }
     }
  }
