package com.fenvovel.stat.helper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.handset.IntPair;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatValue;
import com.fenvovel.framework.util.DelimitedTokenizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Rules based processing of MIS network stats.
 *
 * Each key line has the form <code>id;arg;marker;type;value</code>. A numeric argument
 * is recorded as an id, any other argument as a specifier.
 *
 * The markers have the following meaning:<br>
 * #U: the entry matches a connection whose path equals type and whose resource equals value.<br>
 * #A: the entry matches a connection whose path equals type.<br>
 * #I: the entry matches a connection whose path equals type and whose resource contains
 * an RTTID argument, which is associated with the stat.
 *
 * These keys are cached in advance into different sets, to produce a fast response
 * at runtime.
 */
public final class RttStatHelper extends StatHelper {
	/**
	 * Idle entries search the resource for this key. The id follows it after one separator
	 * character.
	 */
	private static String rttIdKey = "RTTID";

	private static String activeMarker = "#A";
	private static String idleMarker = "#I";
	private static String updateMarker = "#U";

	/**
	 * Joins type and value, or path and resource, in recorded text values.
	 */
	private static String pathSeparator = "/";
	private static String fieldSeparator = ";";	

	/**
	 * All four tables are keyed by Integer stat id. helperFlags shows which marker tables hold
	 * entries for an id. The entry tables map an id to an array filled from the front, where the
	 * first null slot ends the list.
	 */
	private Hashtable helperFlags;
	private Hashtable updateEntries;
	private Hashtable activeEntries;
	private Hashtable idleEntries;

	/**
	 * Constructor
	 */
	public RttStatHelper() {
		this.helperFlags = new Hashtable();
		this.updateEntries = new Hashtable();
		this.activeEntries = new Hashtable();
		this.idleEntries = new Hashtable();
	}

	/**
	 * Loads the parsed stat keys from a set of string lines.
	 * @param keys Vector
	 */
	@Override
	public void load(Vector keys) {
		// A new load replaces everything from an earlier load.
		if (this.helperFlags.size() > 0) {
			this.helperFlags.clear();
			this.updateEntries.clear();
			this.activeEntries.clear();
			this.idleEntries.clear();
		}
		int keyCount = keys.size();
		for (int index = 0; index < keyCount; index++) {
			String key = (String)keys.get(index);
			try {
				DelimitedTokenizer entryParser = new DelimitedTokenizer(key, fieldSeparator);
				// parse stat id
				RttEntry entry = new RttEntry(this);
				entry.id = Integer.parseInt(entryParser.nextToken());
				// parse argument
				String arg = entryParser.nextToken();
				// An argument of digits only is stored as numericArg, and anything else as
				// textArg. An empty argument sets neither. For example, "123" is numeric and "12a"
				// is text.
				if (arg.length() > 0) {
					int argLength = arg.length();
					boolean numericArg = true;
					for (int argIndex = 0; argIndex < argLength; argIndex++) {
						if (!Character.isDigit(arg.charAt(argIndex))) {
							numericArg = false;
							break;
						}
					}
					if (numericArg) {
						entry.numericArg = arg;
					} else {
						entry.textArg = arg;
					}
				}
				// parse marker
				String marker = entryParser.nextToken();
				// parse type
				entry.type = entryParser.nextToken();
				// Matching compares only these hashes, so two different strings with equal
				// hashCode values count as equal.
				entry.typeHash = entry.type.hashCode();
				// parse value
				entry.value = entryParser.nextToken();
				// The value is trimmed before hashing, so spaces around it in the key do not
				// affect matching. The type is not trimmed.
				if (entry.value != null) {
					entry.value = entry.value.trim();
					entry.valueHash = entry.value.hashCode();
				}
				// get command id
				Integer statId = new Integer(entry.id);
				// get corresponding flags
				RttFlags flags = (RttFlags)this.helperFlags.get(statId);
				if (flags == null) {
					flags = new RttFlags(this);
					this.helperFlags.put(statId, flags);
				}
				// get appropriate keys
				Hashtable storage = null;
				if (activeMarker.equals(marker)) {
					flags.activeFlag = true;
					storage = this.activeEntries;
				} else if (idleMarker.equals(marker)) {
					flags.idleFlag = true;
					storage = this.idleEntries;
				} else if (updateMarker.equals(marker)) {
					flags.updateFlag = true;
					storage = this.updateEntries;
				} else {
					// wrong data
					continue;
				}
				RttEntry[] statKeys = (RttEntry[])storage.get(statId);
				if (statKeys == null) {
					// Sized to the total key count, so every key fits even if all of them share
					// one id.
					statKeys = new RttEntry[keyCount];
					storage.put(statId, statKeys);
				}
				// store into array
				int size = statKeys.length;
				for (int cnt = 0; cnt < size; cnt++) {
					if (statKeys[cnt] == null) {
						statKeys[cnt] = entry;
						break;
					}
				}
			} catch (Exception ex) {
				// invalid key format
			}
		}
	}

	/**
	 * Checks if a StatValue can programatically be associated with a stat.
	 * @param data StatValue
	 * @return boolean
	 */
	@Override
	public boolean matches(StatValue data) {
		try {
			// Checks active entries first, then update, then idle. Only apply records values.
			Integer statId = new Integer(data.type);
			if (!this.helperFlags.containsKey(statId)) {
				return false;
			}
			// A value that is not a ConnectionInfo, or a null path or resource, throws and is
			// reported as not matched.
			ConnectionInfo con = (ConnectionInfo) data.value;
			String path = con.getPath();
			int pathHash = path.hashCode();
			RttFlags flags = (RttFlags)this.helperFlags.get(statId);
			// check for all entries
			if (flags.activeFlag) {
				RttEntry entry = findEntry(this.activeEntries, statId, pathHash);
				if (entry != null) {
					return true;
				}
			}
			if (flags.updateFlag) {
				int resourceHash = con.getResource().hashCode();
				RttEntry[] stats = (RttEntry[])this.updateEntries.get(statId);
				int entryCount = stats.length;
				for (int index = 0; index < entryCount; index++) {
					RttEntry entry = stats[index];
					if (entry == null) {
						break;
					}
					if (entry.typeHash == pathHash &&
						entry.valueHash == resourceHash) {
						return true;
					}
				}
			}
			if (flags.idleFlag) {
				RttEntry entry = findEntry(this.idleEntries, statId, pathHash);
				// An idle entry matches only when the resource contains RTTID somewhere.
				if (entry != null && con.getResource().lastIndexOf(rttIdKey) != -1) {
					return true;
				}
			}
		} catch (Exception ex) {
			// stat is not handled
		}
		return false;
	}

	/**
	 * Checks if a StatValue can programatically be associated to a stat and generates the
	 * required information.
	 * @param stat Stat
	 * @param data StatValue
	 * @return boolean
	 */
	@Override
	public boolean apply(Stat stat, StatValue data) {
		boolean matched = false;
		try {
			// Update entries take priority, then idle, then active. A lower one runs only when
			// nothing above it matched.
			Integer statId = new Integer(data.type);
			if (!this.helperFlags.containsKey(statId)) {
				return false;
			}
			ConnectionInfo con = (ConnectionInfo) data.value;
			String path = con.getPath();
			int pathHash = path.hashCode();
			RttFlags flags = (RttFlags)this.helperFlags.get(statId);
			// check for all entries
			if (flags.updateFlag) {
				int resourceHash = con.getResource().hashCode();
				RttEntry[] stats = (RttEntry[])this.updateEntries.get(statId);
				int entryCount = stats.length;
				// Every matching update entry is applied, not only the first.
				for (int index = 0; index < entryCount; index++) {
					RttEntry entry = stats[index];
					if (entry == null) {
						break;
					}
					if (entry.typeHash == pathHash &&
						entry.valueHash == resourceHash) {
						if (entry.numericArg != null) {
							stat.setValue(70030L, entry.numericArg);
						} else if (entry.textArg != null) {
							stat.setValue(70031L, entry.textArg);
						} else  {
							// specify the updated value since the id is not available
							stat.setValue(70031L,
										  entry.type + pathSeparator + entry.value);
						}
						addDeviceInfo(stat);
						matched = true;
					}
				}
			}
			if (flags.idleFlag && !matched) {
				RttEntry entry = findEntry(this.idleEntries, statId, pathHash);
				if (entry != null) {
					String resource = con.getResource();
					int index = resource.lastIndexOf(rttIdKey);
					if (index != -1) {
						// extract id
						index += rttIdKey.length();
						// skip the separator after the key
						index++;
						String value = resource.substring(index);
						boolean numericValue = true;
						for (int cnt = 0; cnt < value.length(); cnt++) {
							char ch = value.charAt(cnt);
							// The id ends at the first '&' or ';', or at the end of the resource.
							if (ch == '&' || ch == ';') {
								value = value.substring(0, cnt);
								break;
							}
							if (numericValue) {
								numericValue = Character.isDigit(ch);
							}
						}
						if (numericValue) {
							stat.setValue(70030L, value);
						} else {
							stat.setValue(70031L, value);
						}
						addDeviceInfo(stat);
						matched = true;
					}
				}
			}
			if (flags.activeFlag && !matched) {
				RttEntry entry = findEntry(this.activeEntries, statId, pathHash);
				if (entry != null) {
					stat.setValue(70031L,
								  con.getPath() + pathSeparator + con.getResource());
					addDeviceInfo(stat);
					matched = true;
				}
			}
		} catch (Exception ex) {
			// stat is not handled
			matched = false;
		}
		return matched;
	}

	/**
	 * Returns the first entry whose type hash equals pathHash, or null. It throws when no array is
	 * stored for id, and callers catch that.
	 */
	private static RttEntry findEntry(Hashtable entries, Integer id, int pathHash) {
		RttEntry[] stats = (RttEntry[])entries.get(id);
		int entryCount = stats.length;
		for (int index = 0; index < entryCount; index++) {
			RttEntry entry = stats[index];
			if (entry == null) {
				break;
			}
			if (entry.typeHash == pathHash) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Records the handset's network type (10116) and last signal reading (10115) as strings. Every
	 * successful apply adds them.
	 */
	private static void addDeviceInfo(Stat stat) {
		// append current device information
		IntPair deviceId = BaseApplication.getInstance().getHandset().getNetworkTypeAndSignal();
		stat.setValue(10116L, "" + deviceId.getFirst());
		stat.setValue(10115L, "" + deviceId.getSecond());
	}
}
