/*
 * Tree that also reports an int index through getRimIndex.
 */
package com.fenvovel.framework.uilite.impl.rim;

import com.fenvovel.framework.uilite.Tree;

public interface RimComponent extends Tree {
	public int getRimIndex();

}
