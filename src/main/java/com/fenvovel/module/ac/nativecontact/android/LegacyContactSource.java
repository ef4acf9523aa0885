/*
 * Reads phone numbers and postal addresses for a contact picked through the older Contacts
 * provider. Each lookup first resolves the picked URI to an id and a name with queryDisplayName.
 * It then queries the phones or contact-methods table for that person's rows and builds one
 * Contact per row, taken from the contact manager's getCurrent(). An exception ends the lookup
 * with whatever was gathered, and the cursor is closed on every path.
 */
package com.fenvovel.module.ac.nativecontact.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.res.ResourceStore;

import java.util.Vector;

final public class LegacyContactSource extends ContactSource {

	/**
	 * @return a String array with values ("id", "name") of the picked contact,
	 *         or null if unsuccessful
	 */
	private static String[] queryDisplayName(Activity activity, Intent data) {
		String[] projection 
			= new String[] {Contacts.People._ID, 
			                Contacts.People.NAME};
		String[] ret = null;
		Cursor cursor = null;
		try {
			cursor = activity
			.getContentResolver()
			.query(data.getData(), projection, null, null, 
					Contacts.People.DEFAULT_SORT_ORDER);
			if (null != cursor) {
				// Only the first row of the picked URI is read; with no rows or a null cursor, ret
				// stays null.
				if (cursor.moveToFirst()) {
					int idIndex 
						= cursor.getColumnIndexOrThrow(Contacts.People._ID);
					int nameIndex 
						= cursor.getColumnIndexOrThrow(Contacts.People.NAME);
					ret = new String[] {
						idIndex != -1 ? cursor.getString(idIndex) : "",
						nameIndex != -1 ? cursor.getString(nameIndex) : ""
					};
				}
			}
		} catch (Exception e) {
			// Any provider error is reported to callers as null rather than thrown.
			ret = null;
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return ret;
	}

	@Override
	public final Vector getPhones(Activity activity, Intent data) {
		String[] nameAndId = queryDisplayName(activity, data);
		Vector phones = new Vector();

		Cursor cursor = null;
		try {
			// If queryDisplayName returned null, this indexing throws and the catch returns the
			// still-empty vector.
			String id = nameAndId[0];
			String name = nameAndId[1];
			String[] projection = new String[] {Contacts.Phones.NUMBER, 
					Contacts.Phones.TYPE};
			// Rows are limited to this person's id, and no sort order is requested, so the vector
			// follows the provider's row order.
			cursor = activity.getContentResolver().query(Contacts.Phones.CONTENT_URI,
					projection, "person = " + id, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex1 = cursor.getColumnIndexOrThrow(
							Contacts.Phones.NUMBER);
					int columnIndex2 = cursor.getColumnIndexOrThrow(
							Contacts.Phones.TYPE);
					do {
						if (columnIndex1 != -1) {
							// Dashes go first, so "1-555-123-4567" becomes "15551234567" (11
							// characters, leading 1) and is then cut to "5551234567". A
							// 10-character number keeps its leading 1.
							String phoneNumber = stripDashes(
									cursor.getString(columnIndex1));
							if (null != phoneNumber && 
									phoneNumber.startsWith("1") && 
									phoneNumber.length() > 10) {
								phoneNumber = phoneNumber.substring(1);
							}
							int phoneType = cursor.getInt(columnIndex2);
							
							Contact newPhoneContact = BaseApplication.getInstance().getContactManager().getCurrent();
							// map the provider's phone type to the contact's phone kind
							byte kind = 3;
							switch (phoneType) {
					        case Contacts.Phones.TYPE_HOME:
					        	kind = 0;
					            break;
					        case Contacts.Phones.TYPE_WORK:
					        	kind = 1;
					            break;
					        case Contacts.Phones.TYPE_MOBILE:
					        	kind = 2;
					            break;
					        case Contacts.Phones.TYPE_FAX_HOME:
					        case Contacts.Phones.TYPE_FAX_WORK:
					        	kind = 6;
					            break;
					        // Any phone type not listed above keeps kind 3.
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
			// An exception partway through the rows returns the contacts added so far; the finally
			// block still closes the cursor.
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
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public final Vector getAddresses(Activity activity, Intent data) {
		String[] nameAndId = queryDisplayName(activity, data);
		Vector addresses = new Vector();

		Cursor cursor = null;
		try {
			String id = nameAndId[0];
			String name = nameAndId[1];
			String[] projection 
				= new String[] {Contacts.ContactMethods.DATA,
			                    Contacts.ContactMethods.TYPE};
			// The selection keeps only postal contact methods belonging to this person.
			cursor = activity.getContentResolver().query(Contacts.ContactMethods.CONTENT_URI,
					projection, "person = " + id + " AND kind = " +
					Contacts.KIND_POSTAL, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex1 = cursor.getColumnIndexOrThrow(
							Contacts.ContactMethods.DATA);
					int columnIndex2 = cursor.getColumnIndexOrThrow(
							Contacts.ContactMethods.TYPE);
					do {
						if (columnIndex1 != -1) {
							String address = cursor.getString(columnIndex1);
							int addrType = cursor.getInt(columnIndex2);

							ResourceStore rs = BaseApplication.getInstance().getResourceCacheBase();
							String addrTypeDisplay = "";
							// Home and work types get a label from the resource store; any other
							// type leaves the label empty.
							switch (addrType) {
					        case Contacts.ContactMethods.TYPE_HOME:
					        	addrTypeDisplay = rs
					        		.getString(50);
					            break;
					        case Contacts.ContactMethods.TYPE_WORK:
					        	addrTypeDisplay = rs
					        		.getString(51);
					            break;
							}
							Contact newAddressContact 
								= BaseApplication.getInstance().getContactManager().getCurrent();
							newAddressContact.setLevel((byte) 0);
							newAddressContact.setFlag((byte) 1);
							newAddressContact.setDisplayName(name);
							// The type label and the raw address fill the first two detail fields,
							// and the remaining four are left empty.
							newAddressContact.setDetails(addrTypeDisplay, address, "", "", "", "");
							addresses.addElement(newAddressContact);
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			return addresses;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return addresses;
	}
}
