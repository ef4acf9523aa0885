/*
 * Keys for the flow attribute store, shared by PreferenceController and PreferenceFlow through
 * this interface. Each token is a distinct Object, so only its identity matters and it holds no
 * value of its own.
 */
package com.fenvovel.module.shareandmore.preference;

import com.fenvovel.module.shareandmore.BeginReadyFlow;

public interface PreferenceKeys extends BeginReadyFlow {

	final Object resultToken = new Object();

	final Object modeToken = new Object();

	final Object indexToken = new Object();

	final Object accountToken = new Object();

	final Object enableToken = new Object();

	/**
	 * Holds a Hashtable of edited values keyed by Integer item id.
	 */
	final Object settingsToken = new Object();

	final Object clearSessionToken = new Object();

	final Object resumeSessionToken = new Object();

	/**
	 * Holds the text of resource 7010, set by action 5.
	 */
	final Object dialogTextToken = createDialogTextToken();

	/**
	 * Allocates one unused object ahead of the token.
	 */
	static Object createDialogTextToken() {
		new Object();
		return new Object();
	}

	final Object changedToken = new Object();

	final Object restoreBackupToken = new Object();

	final Object maskToken = new Object();

	final Object stateMToken = createStateMToken();

	/**
	 * Allocates one unused object ahead of the token.
	 */
	static Object createStateMToken() {
		new Object();
		return new Object();
	}

	final Object messageToken = new Object();

	final Object optionIndexToken = new Object();

	final Object optionAvailableToken = new Object();

	final Object flagQToken = new Object();

	final Object codeChangedToken = new Object();

	final Object gpsTypeChangedToken = new Object();

	/**
	 * The previous* tokens feed restoreSettings; applyChangedSettings sets
	 * previousStoreValueToken.
	 */
	final Object previousValueToken = new Object();

	final Object previousCodeToken = new Object();

	final Object previousStoreValueToken = new Object();

	/**
	 * A String that action 5 copies into map key 1039 when the mode is 1 and the two differ.
	 */
	final Object optInToken = new Object();

	/** Handed with request 201032 when settings are left while a route is active. */
	final Object sentinelMixedC = new Object();

}
