package com.fenvovel.app.android.fido;

public class MaiTaiListenerActivity extends FenvoVel
{

   public MaiTaiListenerActivity()
   {
      useMaitai = true;
   }

}
