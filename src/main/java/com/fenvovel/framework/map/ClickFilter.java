/*
 * Tests an input event and answers whether it is accepted.
 */
package com.fenvovel.framework.map;

import com.fenvovel.framework.ui.InputEvent;

public interface ClickFilter {
    boolean accepts(InputEvent event);
}
