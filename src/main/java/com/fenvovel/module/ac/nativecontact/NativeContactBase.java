package com.fenvovel.module.ac.nativecontact;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.HandlerFlow;

/**
 * Adds only the native contact key constants to HandlerFlow.
 */
public abstract class NativeContactBase extends HandlerFlow implements
         NativeContactKeys
{

   public NativeContactBase(AudioHost parent)
   {
      super(parent);
   }

}
