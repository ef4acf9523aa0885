/*
 * Lays out a container's children; layout simply calls layoutChildren.
 */
package com.fenvovel.framework.uilite;

public interface LayoutManager {

	void layoutChildren(Container container);

	default void layout(Container container) {
		layoutChildren(container);
	}
}
