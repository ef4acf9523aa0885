/*
 * Callback that receives a result as an attribute map.
 */
package com.fenvovel.browser.localservice;

import com.fenvovel.flow.AttributeMap;

public interface ResultListener {
	public void onResult(AttributeMap data);
}
