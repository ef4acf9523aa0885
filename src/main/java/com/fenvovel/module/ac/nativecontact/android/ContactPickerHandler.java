/*
 * Lets the user pick a device contact and turns the result into flow states. onCode with 1 or 2
 * opens the system picker and passes that same code as the request code. onActivityResult then
 * reads either the contact's phone numbers (1) or its postal addresses (2) through ContactSource
 * and stores the vector under a key. It then schedules a state chosen by whether zero, one or
 * several entries came back. Any throwable in either step schedules 104001 instead.
 */
package com.fenvovel.module.ac.nativecontact.android;

import android.content.Intent;

import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.ac.nativecontact.NativeContactBase;
import com.fenvovel.ui.uilite.BaseActivity;
import com.fenvovel.ui.uilite.IntentResultListener;

import java.util.Vector;

public final class ContactPickerHandler extends NativeContactBase implements IntentResultListener {
	public ContactPickerHandler(AudioHost ah) {
		super(ah);
	}

	@Override
	public final void onActivityResult(int requestCode, Intent data) {
		try {
			if (null == data) {
				// With no Intent there is nothing to query, so a separate state is scheduled and
				// no lookup runs.
				scheduleState(104008);
			} else {
				BaseActivity ba = (BaseActivity) 
					AndroidDataManager.getInstance().context;
				switch (requestCode) {
				case 1:
					// phone numbers of the picked contact
					Vector phones = ContactSource.getInstance().getPhones(ba, data);
					// The vector is stored before the state is scheduled, even when it is null or
					// empty, so the next state can read it under contactsKey.
					put(contactsKey, phones);
					if (null == phones || phones.size() == 0) {
						scheduleState(104005);
					} else if (phones.size() == 1) {
						scheduleState(104007);
					} else {
						scheduleState(104006);
					}
					break;
				case 2:
					// postal addresses of the picked contact
					Vector addrContacts = ContactSource.getInstance().getAddresses(ba, data);
					put(addressesKey, addrContacts);
					if (null == addrContacts || addrContacts.size() == 0)
						scheduleState(104002);
					else if (addrContacts.size() == 1)
						scheduleState(104004);
					else
						scheduleState(104003);
					break;
				}
			}
		} catch (Throwable t) {
			scheduleState(104001);
		}
	}

	@Override
	protected final void onCode(final int code) {
		// Codes other than 1 and 2 do nothing.
		switch (code) {
		case 1:
		case 2:
			try {
				BaseActivity ba
					= (BaseActivity) AndroidDataManager.getInstance().context;
				// This handler is handed to the activity before the picker starts, and the request
				// code is the 1 or 2 that later selects the branch in onActivityResult.
				ba.setScreenStack(this);
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setData(ContactSource.getInstance().getContentUri());
				ba.startActivityForResult(i, code);
			} catch (Throwable t) {
				scheduleState(104001);
			}
			break;
		}
	}
}
