package com.fenvovel.module.nav.routeconfirm;

import com.fenvovel.module.nav.NavigationKeys;

public abstract interface RouteConfirmFlowState extends NavigationKeys
{
   /**
    * Both keys are plain Objects, so map lookups match them by identity alone and no two keys can
    * collide.
    */
   public static final Object beginKey = createBeginKey();

   @SuppressWarnings("unused")
   static Object createBeginKey()
   {
      final Object go = new Object();
      return new Object();
   }

   public static final Object confirmedKey = new Object();

   /** The route options mask chosen on the options screen, read back as the end code (setting 15). */
   public static final Object optionsKey = endCodeKey;
}
