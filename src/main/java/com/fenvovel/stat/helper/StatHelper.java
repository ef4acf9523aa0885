package com.fenvovel.stat.helper;

import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatValue;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for rules based processing of MIS stats.
 * @see com.fenvovel.stat.StatManager
 */
public abstract class StatHelper {
	/**
	 * List of key prefixes of the implemented helpers.
	 */
	public static final String[] helperKeys = { "MISHelpers.710." };

	/**
	 * List of command identifiers that have helpers implemented.
	 */
	public static final int[] helperIds = {
		710
	};

	/**
	 * Keyed by Integer command id. helperKeys and helperIds list the same ids in the same order,
	 * so they must follow this map.
	 */
	private static Hashtable helpers = new Hashtable();

	static {
		// There is one shared helper per id, created when the class loads. Its loaded keys are
		// seen by every caller.
		helpers.put(new Integer(710), new RttStatHelper());
	}

	/**
	 * Retrieves the helper for a particular command identifier.
	 * @param id int. command identifier
	 * @return StatHelper. may be null
	 */
	public static StatHelper getHelper(int id) {
		// Returns null for an id with no helper.
		return (StatHelper) helpers.get(new Integer(id));
	}

	/**
	 * Checks if the helper registered for the command identifier matches the
	 * supplied StatValue.
	 * @param id int
	 * @param data StatValue
	 * @return boolean
	 */
	public static boolean isHandled(int id, StatValue data) {
		// An id without a helper counts as not handled.
		boolean handled = false;
		StatHelper helper = (StatHelper) helpers.get(new Integer(id));
		if (helper != null) {
			handled = helper.matches(data);
		}
		return handled;
	}

	/**
	 * Loads the parsed stat keys from a set of string lines.
	 * @param keys Vector
	 */
	public abstract void load(Vector keys);

	/**
	 * Checks if a StatValue can programatically be associated with a stat.
	 * @param data StatValue
	 * @return boolean
	 */
	public abstract boolean matches(StatValue data);

	/**
	 * Checks if a StatValue can programatically be associated to a stat and generates the
	 * required information.
	 * @param stat Stat
	 * @param data StatValue
	 * @return boolean
	 */
	public abstract boolean apply(Stat stat, StatValue data);
}
