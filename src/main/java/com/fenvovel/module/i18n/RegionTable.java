/*
 * Holds one lazily created shared instance which, on loadLabels, fills two label arrays with
 * strings looked up in a ResourceStore by numeric id. Callers must go through getInstance, since
 * the constructor is private. The arrays stay null until loadLabels runs.
 */
package com.fenvovel.module.i18n;

import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.res.ResourceStore;

public final class RegionTable
{
	///////////////////////////////////////////////////////////////////////////
	// statics
	///////////////////////////////////////////////////////////////////////////

	public static String DEFAULT_REGION = "NA";

	private static RegionTable instance;

	private static String[] americas =
	{
		"US", "CA", "MX", "CO"
	};

	private static String[] europe =
	{
		"GB", "AT", "BE", "CH", "DE", "DK", "ES", "FI", "FR", "IE", "IT",
		"LU", "NL", "NO", "PT", "SE"
	};

	private static String[] brazil =
	{
		"BR"
	};

	private static String[] china =
	{
		"CN"
	};

	private static Object lock = new Object();

	///////////////////////////////////////////////////////////////////////////
	// members
	///////////////////////////////////////////////////////////////////////////

	private String[] primaryLabels;

	private String[] secondaryLabels;

	private RegionTable()
	{

	}

	/**
	 * Takes the lock on every call, so the null check and the creation happen at most once even
	 * with concurrent callers; every later call returns that same object.
	 */
	public static RegionTable getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new RegionTable();
			}
		}
		return instance;
	}

	public final void loadLabels(PreferenceEntry place,
			PreferenceEntry region, ResourceStore resourceStore)
	{
		// Each call builds new arrays and replaces the old ones; ids are offsets from 500, so i =
		// 0..3 reads ids 500 to 503.
		primaryLabels = new String[4];
		for (int i = 0; i < primaryLabels.length; i++)
		{
			primaryLabels[i] = resourceStore.getString(i + 500);
		}
		secondaryLabels = new String[1];
		for (int i = 0; i < secondaryLabels.length; i++)
		{
			// The single slot is filled from id 411.
			secondaryLabels[i] = resourceStore.getString(i + 411);
		}
	}
}
