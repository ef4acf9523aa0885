/*
 * An image type that adds nothing to what Display2 declares.
 */
package com.fenvovel.framework.uilite;

import com.fenvovel.framework.ui.Display2;

public interface Image extends Display2
{
	
}
