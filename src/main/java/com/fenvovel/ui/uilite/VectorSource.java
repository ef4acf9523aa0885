package com.fenvovel.ui.uilite;

import java.util.Vector;

/**
 * Supplies rows as a Vector. findRows takes a query and a result limit.
 */
public interface VectorSource {
   Vector getRows();

   Vector findRows(String query, int limit);
}
