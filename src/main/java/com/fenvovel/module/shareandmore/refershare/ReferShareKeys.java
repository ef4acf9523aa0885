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

	/** The contacts picked to share with; handed back to the browser. The phone book's pick (NativeContactFlow)
	 * comes back under the browser's key, so the flow keeps them under that one name. */
	Object contactListKey = com.fenvovel.module.browser.BrowserConstants.contactListKey;
	
	static Object createSelectedContactsKey()
	{
		new Object();
		return new Object();
	}

	Object phoneNumberKey = new Object();

	Object contactFlagKey = new Object();

	Object shareFlagKey = new Object();
}
