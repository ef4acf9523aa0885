package com.fenvovel.module.ac.nativecontact;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.flow.BaseFlow;

/**
 * Adds only the native contact key constants to BaseFlow.
 */
public abstract class NativeContactBase extends BaseFlow implements
         NativeContactKeys
{

   public NativeContactBase(AudioHost parent)
   {
      super(parent);
   }

}
