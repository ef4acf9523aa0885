/*
 * Type 1 map symbol, icon id 2000, which stores its bearing as minLevel.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;

final class TypeOneSymbol extends MapSymbol {

	TypeOneSymbol(int x, int y, int bearing, HandlePool source) {
		super(1, x, y, bearing, source);
	}
	
}
