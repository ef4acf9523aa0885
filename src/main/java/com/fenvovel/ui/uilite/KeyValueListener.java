/*
 * Server request that receives string key and value pairs and exposes a result DataBuffer.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.ServerRequest;

public interface KeyValueListener extends ServerRequest {
   void onPairReceived(String key, String value);

   DataBuffer getResultBuffer();
}
