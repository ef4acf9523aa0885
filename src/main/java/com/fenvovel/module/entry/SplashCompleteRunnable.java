/*
 * Marks the splash complete in the flow, dismisses the splash, loads the menu labels and then
 * deactivates mainState, in that order.
 */
package com.fenvovel.module.entry;

final class SplashCompleteRunnable implements Runnable {
   private StartupFlow owner;

   SplashCompleteRunnable(StartupFlow flow) {
      this.owner = flow;
   }

   @Override
   public final void run() {
      this.owner.putBoolean(EntryKeys.KEY_SPLASH_COMPLETE, true);
      this.owner.audioContext.dismissSplash();
      this.owner.loadMenuLabels();
      this.owner.mainState.setActive(false);
   }
}
