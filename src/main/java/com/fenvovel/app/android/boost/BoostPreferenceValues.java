package com.fenvovel.app.android.boost;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

public class BoostPreferenceValues {
  String stringValue;
  long longValue;

  public BoostPreferenceValues() {
  }

  BoostPreferenceValues(BoostResourceManager manager) {
  }

  public static synchronized void saveIntVector(Context context, Vector preferences, String fileName) {
      ByteBuffer wrapper = null;
      FileOutputStream fos = null;
      if (preferences == null) return;
      try {
         fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
         wrapper = ByteBuffer.allocate((preferences.size() + 1) << 2);
         wrapper.putInt(preferences.size());
        for (int i = 0; i < preferences.size(); i++) {
            wrapper.putInt(((Integer)preferences.elementAt(i)).intValue());
        }
        fos.write(wrapper.array());
      } catch (Exception e) {
      } finally {
         try { fos.close(); } catch (Exception e) {};
         if (wrapper != null) {
            try {
               wrapper.clear();
            } catch (Exception e) {}
         }
      }
   }

  public static synchronized Vector loadIntVector(Context context, String fileName) {
      Vector preferences = new Vector();
      FileInputStream fis = null;
      ByteBuffer wrapper = null;
      byte[] buffer = null;
      try {
         fis = context.openFileInput(fileName);
         buffer = new byte[fis.available()];
         if(buffer.length > 0) {
            fis.read(buffer);
            wrapper = ByteBuffer.wrap(buffer);
      
            // size
            final int size = wrapper.getInt();
            for (int i = 0; i < size; i++) {
               preferences.addElement(new Integer(wrapper.getInt()));
            }
         }
      } catch (Exception e) {
      } finally {
         try { fis.close(); } catch (Exception e) {};
         if (wrapper != null) {
            try {
               wrapper.clear();
            } catch (Exception e) {}
         }
      }
      return preferences;
   }
  
  public static synchronized void deleteStoredFile(Context context, String fileName)
   {
     context.deleteFile(fileName);
   }
}
