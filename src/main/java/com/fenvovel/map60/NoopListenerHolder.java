package com.fenvovel.map60;

import com.fenvovel.framework.map.Refreshable;

/**
 * Holds a shared Refreshable that does nothing.
 */
public final class NoopListenerHolder {
   public static Refreshable NOOP  = new NoopRenderListener();

   /**
    * Never instantiated; only NOOP is used.
    */
   private NoopListenerHolder() { }
}
