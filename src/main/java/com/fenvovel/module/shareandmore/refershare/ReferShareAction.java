/*
 * Carries out the numbered actions that the flow's transition table attaches to its rows. Each one
 * either schedules the next event or writes a flag or the contact list into the flow state, which
 * ReferShareScreen and ReferShareFlow read.
 */
package com.fenvovel.module.shareandmore.refershare;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.module.flow.ServerFlow;

import java.util.Vector;

final public class ReferShareAction extends ServerFlow implements ReferShareKeys
{
	public ReferShareAction(AudioHost audioHost)
	{
		super(audioHost);
	}

	@Override
	final protected void handleAction(int id)
	{
		switch (id)
		{
			case 1:
			{
				scheduleState(132001);
				break;
			}
			case 2:
			{
				// Zero here leads, through event 132002, to the phone-book pick; any other value
				// leads, through 132003, to the number-entry screen.
				if (getIntOrMinusOne(phoneNumberKey) == 0)
					scheduleState(132002);
				else
				{
					scheduleState(132003);
				}
				break;
			}
			case 3:
			{
				putBoolean(contactFlagKey, true);
				break;
			}
			case 4:
			{
				putBoolean(shareFlagKey, true);
				break;
			}
			case 5:
			{
				Vector contacts = getVector(contactListKey);
				boolean allValid = true;
				if (contacts != null && !contacts.isEmpty())
				{
					for (int i = 0; i < contacts.size(); i++)
					{
						String phone = ((Contact) contacts.elementAt(i)).getPhone();
						// A number longer than ten characters keeps its last ten and is dropped if
						// any of those is not a digit: 15555550123 becomes 5555550123 and stays,
						// while +1 555-555-0123 leaves 5-555-0123 and is removed.
						if (phone.length() > 10)
						{
							// keep only the last ten characters of the number
							String shortPhone = phone.substring(phone.length() - 10, phone.length());
							((Contact) contacts.elementAt(i)).setPhone(shortPhone);
							for (int j = 0; j < shortPhone.length(); j++)
							{
								if (!Character.isDigit(shortPhone.charAt(j)))
								{
									contacts.removeElementAt(i);
									// Steps back so the element that slid into slot i is checked
									// on the next pass.
									i--;
									allValid = false;
									break;
								}
							}
						}
					}
				}
				put(contactListKey, contacts);
				if (!allValid)
				{
					scheduleState(132004);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final boolean shouldInterceptCommand(int command)
	{
		boolean isDone = false;
		switch (command)
		{
			case 4:
				isDone = true;
				break;
			default:
				isDone = false;
				break;
		}
		return isDone;
	}
}
