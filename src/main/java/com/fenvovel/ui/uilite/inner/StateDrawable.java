/*
 * Picks one of three child drawables by index from the view's state: pressed or selected picks
 * slot 2, focused slot 1, anything else slot 0.
 */
package com.fenvovel.ui.uilite.inner;

import android.graphics.drawable.StateListDrawable;

public final class StateDrawable extends StateListDrawable {
	private int normalIndex = 0;
	private int focusedIndex = 1;
	private int pressedIndex = 2;

	@Override
	protected final boolean onStateChange(int[] states) {
		int targetIndex = 0;
		if(states != null && states.length > 0)
		{
			// The first matching entry wins, so focused listed before pressed gives slot 1, and a
			// non-empty array with no match keeps slot 0.
			for(int i = 0; i < states.length; i ++)
			{
				if(states[i] == android.R.attr.state_pressed || states[i] == android.R.attr.state_selected){
					targetIndex = pressedIndex;
					break;
				}
				else if(states[i] == android.R.attr.state_focused){
					targetIndex = focusedIndex;
					break;
				}

			}
		}
		else{
			targetIndex = normalIndex;
		}

		// When selectDrawable reports no change, the current drawable stays selected.
		if(selectDrawable(targetIndex))
		{
			return true;
		}

		return false;
	}

}
