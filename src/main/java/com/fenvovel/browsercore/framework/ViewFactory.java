package com.fenvovel.browsercore.framework;

import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.framework.data.DataBuffer;

/**
 * Creates a page from data.
 * 
 */
interface ViewFactory {
	/**
	 * Package-private; an implementation builds one page from the given buffer.
	 */
	Page createView(DataBuffer buffer);
}
