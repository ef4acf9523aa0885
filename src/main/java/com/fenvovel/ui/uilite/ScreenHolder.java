/*
 * Holds one process-wide LayoutHelper in a static field. setScreen replaces it, and both getters
 * return it, or null until it is set.
 */
package com.fenvovel.ui.uilite;

public abstract class ScreenHolder {
   private static LayoutHelper screen = null;

   protected ScreenHolder() {
   }

   public static LayoutHelper getInstance() {
      return getScreen();
   }

   public static LayoutHelper getScreen() {
      return screen;
   }

   public static void setScreen(LayoutHelper newScreen) {
      screen = newScreen;
   }
}
