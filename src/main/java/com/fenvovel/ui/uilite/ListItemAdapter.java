/*
 * Interface that extends Android's ListAdapter and declares nothing of its own.
 */
package com.fenvovel.ui.uilite;

import android.widget.ListAdapter;

public abstract interface ListItemAdapter
  extends ListAdapter
{}
