/*
 * Android moving-map model that adds nothing to MovingMapModel; its constructor passes the audio
 * host, object store, thread manager and navigation controller straight to the superclass.
 */
package com.fenvovel.module.nav.movingmap.android;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ObjectStore;
import com.fenvovel.framework.nav.NavigationController;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.module.nav.movingmap.MovingMapModel;

public final class AndroidMovingMapState extends MovingMapModel
{

   public AndroidMovingMapState(AudioHost ah, ObjectStore objectStore, ThreadManager threadMgr,
            NavigationController navCtrl)
   {
      super(ah, objectStore, threadMgr, navCtrl);
   }
}
