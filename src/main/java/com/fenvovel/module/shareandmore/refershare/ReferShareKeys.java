package com.fenvovel.module.shareandmore.refershare;

import com.fenvovel.module.flow.FlowConstants;

/*******************************************************************************
 *  Keys used by the refer/share flow to store its state.
 ******************************************************************************/
public interface ReferShareKeys extends FlowConstants
{
	/**
	 * Keys are bare Objects, so context lookups match by identity and no two keys can clash.
	 */
	Object selectedContactsKey = createSelectedContactsKey();

	/** The contacts picked to share with; handed back to the browser. */
	Object contactListKey = new Object();
	
	static Object createSelectedContactsKey()
	{
		new Object();
		return new Object();
	}

	Object phoneNumberKey = new Object();

	Object contactFlagKey = new Object();

	Object shareFlagKey = new Object();
}
