/*
 * Supplies rows as a Vector, either all of them or those matching a query up to a limit. getAll
 * and filter are aliases of these two methods.
 */
package com.fenvovel.ui.uilite;

import java.util.Vector;

public interface VectorSource {
   Vector getRows();

   Vector findRows(String query, int limit);

	default Vector getAll() {
		return getRows();
	}

	default Vector filter(String query, int limit) {
		return findRows(query, limit);
	}
}
