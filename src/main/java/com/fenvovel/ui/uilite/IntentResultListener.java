package com.fenvovel.ui.uilite;

import android.content.Intent;

/**
 * Receives the result of an activity that a screen started for a result; BaseActivity hands the
 * result to the listener set with setScreenStack once and then clears it.
 */
public interface IntentResultListener {

	void onActivityResult(int requestCode, Intent data);
}
