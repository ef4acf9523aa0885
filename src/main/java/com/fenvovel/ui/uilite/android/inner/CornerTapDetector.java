package com.fenvovel.ui.uilite.android.inner;

import android.view.MotionEvent;
import android.view.View;

import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ScreenHolder;

/**
 * Switches on the built-in browser after ten taps at the upper right corner
 * of the same view within five seconds.
 */
public final class CornerTapDetector {
   /**
    * 变量标记什么时候触摸了某按钮
    */
   private static View lastView = null;

   /**
    * 记录屏幕右上角敲击次数
    */
   private static int tapCount = 0;

   /**
    * 当第二次以后敲击时记录第1次点击的时间，特定次数的敲击必须在多长时间内完成有效
    */
   private static long firstTapTime = 0;

   /**
    * 触摸反馈区域大小
    */
   private static int touchCornerSize = 40;

   /**
    * @return true when this tap completed the sequence
    */
   public static boolean checkCornerTap(MotionEvent event, View button) {
      boolean result = false;

      if (ServerProxyRegistry.getInstance().getAddress().isEnabled()) {
         // Only finished taps count, and only while the server proxy address is enabled.
         if (event.getAction() == MotionEvent.ACTION_UP) {
            // detect corner for browser switch
            if (button.equals(lastView) == false) {
               // A tap on a different view restarts the count. Taps outside the corner neither
               // count nor reset it.
               lastView = button;
               tapCount = 0;
            }
            
            if (event.getX() >= (ScreenHolder.getScreen().getWidth() - touchCornerSize)) {
            if (event.getY() < touchCornerSize) {
               tapCount++;

               if (tapCount == 1) {
                  // The time window is measured from the first counted tap.
                  firstTapTime = System.currentTimeMillis();
               }

               // Example: ten corner taps between 0 s and 4.8 s trigger the switch. If the seventh
               // tap comes at 5.2 s, the count drops to zero and the next tap starts a new window.
               if (tapCount >= 10
                     && (System.currentTimeMillis() - firstTapTime) <= 5000) {
                  // reset state
                  tapCount = 0;
                  firstTapTime = 0;

                  {
                     BrowserFlow.getInstance().onChanged(true);
                     result = true;
                  }

               } else if ((System.currentTimeMillis() - firstTapTime) > 5000) {
                  tapCount = 0;
                  firstTapTime = 0;
               }
            }
         }
         }
      }

      return result;
   }
}
