/*
 * Reads, writes and deletes files in the app's private files directory, and reads one serialized
 * object back from a file whose name combines a base name and a key. The static methods take a
 * bare file name, while an instance fixes the name as base_key.dat and carries a lock that callers
 * synchronize on around that file. Exceptions are swallowed, so a failed read shows up only as a
 * null result.
 */
package com.fenvovel.data.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

public final class CacheFile {
  String fileName;

  Context context;

  public CacheFile(Context context, String fileName, String key) {
    this.context = context;
    // Example: base "cache" and key "7" give "cache_7.dat", so every instance built from the same
    // pair addresses the same file.
    this.fileName = fileName + "_" + key + ".dat";
  }

  public static void writeFile(Context context, String fileName, byte[] data) {
    FileOutputStream fos = null;
    try {
      // The path is the files directory plus the name, and the stream opens without append, so an
      // existing file is overwritten.
      File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
      fos = new FileOutputStream(file);
      fos.write(data);
    } catch (Exception e) {

    }finally {
      try{
        fos.close();
      }catch(Exception e){
        
      } 
    }
    return;
  }
  public static byte[] readFile(Context context, String fileName) {
    FileInputStream fis = null;
    byte[] buf = null;
    try {
      File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
      if (file.exists()) {
        fis = new FileInputStream(file);
        // The buffer is sized from available() on the freshly opened stream and is filled by a
        // single read call.
        buf = new byte[fis.available()];
        fis.read(buf);        
      }
    } catch (Exception e) {

    }finally {
      try{
        fis.close();
      }catch(Exception e){
        
      } 
    }

    // Null when the file does not exist.
    return buf;
  }
  public static void deleteFile(Context context, String filename){
    File file = new File(context.getFilesDir().getAbsolutePath() + "/" + filename);
    if(file.exists()){
      file.delete();
    }
  }
  

  /**
   * Each instance has its own lock, so it only orders callers that synchronize on this same
   * instance.
   */
  Object lock = new Object();

  public final Object readObject() {
    Object readObj = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      // Only the open and the deserialization happen under the lock; the streams are closed after
      // it is released.
      synchronized (lock) {
        fis = context.openFileInput(fileName);
        ois = new ObjectInputStream(fis);
        readObj = ois.readObject();
      }
    } catch (Throwable ex) {
      // a missing or unreadable file yields null
    } finally {
      try{
        fis.close();
      }catch(Exception e){
        
      }
      try{
        ois.close();
      }catch(Exception e){
        
      }
    }
    return readObj;
  }

}
