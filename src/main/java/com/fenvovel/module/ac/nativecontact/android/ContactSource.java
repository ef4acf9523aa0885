/*
 * Chooses one contact-provider implementation per process by platform API level, and declares the
 * picker URI plus the phone and address lookups that each implementation supplies.
 */
package com.fenvovel.module.ac.nativecontact.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Vector;

public abstract class ContactSource {

	private static ContactSource instance;

	public static ContactSource getInstance() {
		// Created lazily on the first call: below API level 5 the older Contacts provider is used,
		// otherwise ContactsContract.
		if (instance == null) {
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				instance = new LegacyContactSource();
			} else {
				instance = new ModernContactSource();
			}
		}
		return instance;
	}

	public static String stripDashes(String t) {
		// Removes every hyphen, e.g. "555-123-4567" becomes "5551234567".
		return t.replaceAll("-", "");
	}

	public abstract Uri getContentUri();

	public abstract Vector getPhones(Activity activity, Intent data);

	public abstract Vector getAddresses(Activity activity, Intent data);
}
