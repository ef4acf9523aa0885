/*
 * Pairs a cached view with the command code it was loaded for, forming one entry in a
 * ViewCacheFlow history.
 */
package com.fenvovel.flow;

import com.fenvovel.framework.uilite.Model;

final class ViewEntry {
  int key;

  Model view;

  ViewEntry(ViewCacheFlow f) {
  }
}
