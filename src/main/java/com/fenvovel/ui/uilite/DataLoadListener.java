/*
 * Callback told when a DataBuffer load ends, with a success flag.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.data.DataBuffer;

public interface DataLoadListener {
   void onDataLoaded(DataBuffer buffer, boolean success);
}
