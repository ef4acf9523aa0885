/*
 * Reads phone numbers and postal addresses for a contact picked through ContactsContract. Each
 * lookup first turns the picked URI into the contact's id and display name with queryDisplayName.
 * It then queries the Phone or StructuredPostal data rows whose CONTACT_ID matches, and builds one
 * Contact per row from the contact manager's getCurrent(). Addresses have line breaks flattened to
 * spaces. An exception ends the lookup with the entries gathered so far, and every cursor is
 * closed in a finally block.
 */
package com.fenvovel.module.ac.nativecontact.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.res.ResourceStore;

import java.util.Vector;

final public class ModernContactSource extends ContactSource {

	/**
	 * @return a String array with values ("id", "name") of the picked contact,
	 *         or null if unsuccessful
	 */
	private static String[] queryDisplayName(Activity activity, Intent data) {
		String[] projection = new String[] { 
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME };
		String[] ret = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(data.getData(), projection,
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
			if (null != cursor) {
				// Only the first row is read; no rows, a null cursor or any exception yields null.
				if (cursor.moveToFirst()) {
					int idIndex = cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
					int nameIndex = cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
					ret = new String[] {
						idIndex != -1 ? cursor.getString(idIndex) : "",
						nameIndex != -1 ? cursor.getString(nameIndex) : "" };
				}
			}
		} catch (Exception e) {
			ret = null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ret;
	}

	@Override
	public final Vector getPhones(Activity activity, Intent data) {
		String[] nameAndId = queryDisplayName(activity, data);
		Vector phones = new Vector();

		Cursor cursor = null;
		try {
			// A null nameAndId makes this line throw, so the catch returns an empty vector.
			String id = nameAndId[0];
			String name = nameAndId[1];
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE };
			// Phone rows are matched on CONTACT_ID against the id read from the picked URI, and no
			// sort order is given.
			cursor = activity
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
						null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex1 = cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int columnIndex2 = cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
					do {
						if (columnIndex1 != -1) {
							// For example, "1-212-555-0100" loses its dashes to become
							// "12125550100", which has 11 characters and a leading 1, so it is
							// trimmed to "2125550100".
							String phoneNumber = stripDashes(cursor.getString(columnIndex1));
							if (null != phoneNumber 
									&& phoneNumber.startsWith("1")
									&& phoneNumber.length() > 10) {
								phoneNumber = phoneNumber.substring(1);
							}
							int phoneType = cursor
								.getInt(columnIndex2);
							
							Contact newPhoneContact = BaseApplication.getInstance().getContactManager().getCurrent();
							// map the provider's phone type to the contact's phone kind
							byte kind = 3;
							switch (phoneType) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								kind = 0;
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								kind = 1;
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								kind = 2;
								break;
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								kind = 6;
								break;
							// Every unlisted type, including custom ones, maps to kind 3.
							default:
								kind = 3;
							}
							newPhoneContact.setLevel((byte) 0);
							newPhoneContact.setFlag((byte) 1);
							newPhoneContact.setDisplayName(name);
							newPhoneContact.setPhone(phoneNumber);
							newPhoneContact.setKind(kind);
							phones.addElement(newPhoneContact);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// Rows already converted are kept when a later row fails, and the cursor is still
			// closed by the finally block.
			return phones;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return phones;
	}

	@Override
	public final Uri getContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public final Vector getAddresses(Activity activity, Intent data) {
		String[] nameAndId = queryDisplayName(activity, data);
		Vector addresses = new Vector();

		Cursor cursor = null;
		try {
			String id = nameAndId[0];
			String name = nameAndId[1];
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.StructuredPostal.DATA,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE };
			// The StructuredPostal URI only returns postal rows, so unlike the legacy query no
			// kind filter is needed, only the contact id.
			cursor = activity.getContentResolver().query(
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
					projection,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
							+ " = " + id, null, null);
			

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex1 = cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
					int columnIndex2 = cursor
							.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
					do {
						if (columnIndex1 != -1) {
							// A null address value makes the contains call below throw, which ends
							// the loop through the catch with the addresses gathered so far.
							String address = cursor.getString(columnIndex1);
							int addrType = cursor.getInt(columnIndex2);
							// replace "\n" with " "
							if (address.contains("\n")) {
								// Keeps the address on one line, e.g. "1 Main St\nSpringfield"
								// becomes "1 Main St Springfield".
								address = address.replaceAll("\n", " ");
							}
							ResourceStore rs 
								= BaseApplication.getInstance().getResourceCacheBase();
							String addrTypeDisplay = "";
							// Only home and work types get a resource-store label; others leave
							// addrTypeDisplay empty.
							switch (addrType) {
							case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
								addrTypeDisplay = rs
									.getString(50);
								break;
							case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
								addrTypeDisplay = rs
									.getString(51);
								break;
							}
							Contact newAddressContact 
								= BaseApplication.getInstance().getContactManager().getCurrent();
							newAddressContact.setLevel((byte) 0);
							newAddressContact.setFlag((byte) 1);
							newAddressContact.setDisplayName(name);
							// The label and the flattened address fill the first two detail
							// fields, and the other four stay empty.
							newAddressContact.setDetails(addrTypeDisplay, address, "", "", "", "");
							addresses.addElement(newAddressContact);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// Returns the partial list on failure; the cursor is closed in finally either way.
			return addresses;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return addresses;
	}
}
