/*
 * Static entry points for the entry flow. Each method asks ModuleFactory for the entry flow with a
 * null parent and sends it one request: start passes its arguments to requestDefault, stop calls
 * requestStart, and showPrimary and showSecondary request transitions 211001 and 211002.
 */
package com.fenvovel.module.entry;

import com.fenvovel.flow.AttributeMap;
import com.fenvovel.module.ModuleFactory;

public final class EntryManager {
   private static volatile EntryManager instance;
   private static Object lock = new Object();

   private EntryManager() {
   }

   /**
    * Double-checked locking: the volatile field lets the unlocked check see a fully built
    * instance, and the lock keeps a second one from being made.
    */
   public static EntryManager getInstance() {
      if(instance == null) {
         synchronized(lock) {
            if(instance == null) {
               instance = new EntryManager();
            }
         }
      }

      return instance;
   }

   public static void start(AttributeMap arg) {
      ModuleFactory.getInstance().createEntry(null).requestDefault(arg);
   }

   /**
    * The start without arguments (code 200001), as the app's first start (ActionTask 1) runs it;
    * start(arg) is the restart with arguments (ActionTask 5).
    */
   public static void stop() {
      ModuleFactory.getInstance().createEntry(null).requestStart();
   }

   public static void showPrimary() {
      ModuleFactory.getInstance().createEntry(null).requestTransition(211001, null);
   }

   public static void showSecondary() {
      ModuleFactory.getInstance().createEntry(null).requestTransition(211002, null);
   }
}
