package com.fenvovel.location.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.gps.GpsProvider;
import com.fenvovel.serverproxy.wrapper.AddressRecord;

import java.util.Vector;

/**
 * Can be used to quickly locate a recent position fix by search certain criteria in the content.
 * It can be used to persist data as well.
 */
final public class LocationCache {

	/**
	 * Maximum number of entries allowed to store in the cache.
	 */
	private static int maxEntries = 10;

	/**
	 * Maximum age (millisencond) of all entries allowed to comply with the age requirement of the provider.
	 */
	private static long maxAgeMillis = 24 * 60 * 60 * 1000;

	/**
	 * Shared instance.
	 */
	private static LocationCache instance = new LocationCache();

	/**
	 * Bytemap key for cached fixes;
	 */
	private Integer cacheKey = new Integer(1);

	/**
	 * Bytemap storage.
	 */
	private ByteMap store;

	/**
	 * Data factory instance.
	 */
	private DataFactory dataFactory;

	/**
	 * Gps factory instance.
	 */
	private GpsProvider gpsFactory;

	/**
	 * Collection of cache entry keys.
	 */
	private Vector keys;

	/**
	 * Collection of fix entry values.
	 */
	private Vector fixes;

	/**
	 * Synchronization lock.
	 */
	private Object lock;

	/**
	 * keys and fixes are parallel vectors: the fix at index i belongs to the address at index i,
	 * most recently used first. Both must change together under the lock.
	 */
	private LocationCache() {
		this.keys = new Vector();
		this.fixes = new Vector();
		this.lock = new Object();
	}

	/**
	 * Instance accessor for the location cache.
	 * 
	 * @return the instance reference
	 */
	public static LocationCache getInstance() {
		return instance;
	}

	/**
	 * Queries the locations cache for the fix information designated by the address key provided.
	 * 
	 * @param key
	 *            the address to look up
	 * @return the last cached fix or null
	 */
	private CachedFix findFix(AddressRecord key) {

		// A null key, or one whose extra field is null or "0", never matches; save() refuses the
		// same addresses.
		if (key == null) {
			return null;
		}

		// make sure that the fix information is not zero
		if (key.extra == null || key.extra.equals("0")) {
			return null;
		}

		synchronized (this.lock) {

			// find the index of the record that matches this address
			int index = this.indexOf(key);

			if (index == -1) {
				return null;
			}

			// The entry is taken out of both vectors before the age check, so an expired entry
			// found here is dropped for good.
			CachedFix fix = (CachedFix) this.fixes.elementAt(index);
			this.fixes.removeElementAt(index);
			AddressRecord record = (AddressRecord) this.keys.elementAt(index);
			this.keys.removeElementAt(index);

			// Timestamps are in 10 ms units, so 170000000000 means 1700000000000 ms. Entries older
			// than maxAgeMillis, 86400000 ms (one day), count as missing.
			if (System.currentTimeMillis() > ((fix.position.getTimestamp() * 10L) + maxAgeMillis)) {
				return null;
			}

			// A hit moves the entry to the front, so save() trims the least recently used entry.
			this.keys.insertElementAt(record, 0);
			this.fixes.insertElementAt(fix, 0);

			// The caller gets a copy stamped with the current time so it passes freshness checks;
			// the stored entry keeps its saved timestamp for the age check above.
			CachedFix result = CachedFix.create(0);
			result.position = this.gpsFactory.createFix(System.currentTimeMillis() / 10L, fix.position.getLatitude(), fix.position.getLongitude(), 0, 0, 0, fix.position.getAccuracy(), this.dataFactory
					.getBitOps());

			return result;
		}
	}

	/**
	 * Returns true if the specified strings are not null or empty and are equal ignoring case.
	 */
	private static boolean sameText(String one, String two) {
		// Null or empty text never matches, not even another empty value.
		if ((one == null || two == null) || (one.length() == 0 || two.length() == 0)) {
			return false;
		}
		return one.equalsIgnoreCase(two);
	}

	/**
	 * Returns the index of the record that matches the one provided, or -1 if it could not be found.
	 * 
	 * @param address
	 *            the address to match
	 * @return the index or -1
	 */
	private int indexOf(AddressRecord address) {

		// All six fields must be non-empty and equal ignoring case; a record missing any of them
		// matches nothing.
		for (int i = 0; i < this.keys.size(); i++) {

			// cache the current record for comparison to the addres
			AddressRecord record = (AddressRecord) this.keys.elementAt(i);

			// check if we have a match or not
			boolean same = record != null && address != null && sameText(record.url, address.url) && sameText(record.email, address.email) && sameText(record.phone, address.phone)
					&& sameText(record.country, address.country) && sameText(record.zip, address.zip) && sameText(record.extra, address.extra);

			if (same) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Loads the location cache from persistent storage. Data that is older than the maximum allowable age is not
	 * included in the cache.
	 * 
	 * @param store
	 *            the bytemap
	 * @param dataFactory
	 *            the data factory to read the data
	 * @param gpsFactory
	 *            the factory used to create cached fixes
	 */
	public final void load(ByteMap store, DataFactory dataFactory, GpsProvider gpsFactory) {

		// The factories are kept even without a store, so fetch() still works on entries added by
		// save().
		this.store = store;
		this.dataFactory = dataFactory;
		this.gpsFactory = gpsFactory;

		// make sure the store is not null
		if (this.store == null) {
			return;
		}

		// get the data from the store, if no data was stored then exit
		byte[] data = this.store.get(this.cacheKey);

		if (data == null) {
			return;
		}

		// read the data from the byte map
		DataBuffer buffer = dataFactory.wrap(data, 0);

		if (buffer == null) {
			return;
		}

		// Any exception ends loading; entries read before it stay in the cache.
		try {

			// reconstruct the cache from the buffer
			for (int i = 0; i < buffer.getChildCount(); i++) {

				DataBuffer record = buffer.getChild(i);
				DataBuffer key = record.getChild(0);
				DataBuffer fix = record.getChild(1);

				// read the address key
				AddressRecord address;
				if (key == null) {
					address = null;
				} else {
					address = new AddressRecord();
					// Indexes 0 to 12 are the stored key layout; reading must follow the order the
					// key was written in.
					address.title = key.readString(0);
					address.subtitle = key.readString(1);
					address.address = key.readString(2);
					address.street = key.readString(3);
					address.city = key.readString(4);
					address.state = key.readString(5);
					address.zip = key.readString(6);
					address.country = key.readString(7);
					address.phone = key.readString(8);
					address.url = key.readString(9);
					address.email = key.readString(10);
					address.notes = key.readString(11);
					address.extra = key.readString(12);
				}

				// read the fix information
				CachedFix result = CachedFix.create(0);
				result = result.fromData(fix, this.gpsFactory);

				// make sure that the address contains fix data
				if (address == null || result == null || result.position == null || System.currentTimeMillis() > ((result.position.getTimestamp() * 10L) + maxAgeMillis)) {
					// Records without an address or position, or whose timestamp is older than
					// one day, are skipped.
					continue;
				}

				// add the element if it is not older than the max age value
				synchronized (this.lock) {
					this.keys.addElement(address);
					this.fixes.addElement(result);
				}
			}
		} catch (Exception e) {
			// corrupt data, stop loading
			return;
		}
	}

	/**
	 * Adds the fix to the cache and saves the cache to persistent storage.
	 */
	protected final void save(AddressRecord address, CachedFix result) {

		if ((address == null) || (result == null) || (result.position == null)) {
			return;
		}

		// make sure that the address contains a non-zero extra value
		if (address.extra == null || address.extra.equals("0")) {
			return;
		}

		// put the record in the cache, replacing any existing entries
		synchronized (this.lock) {

			// remove the existing entry if one exists
			int index = this.indexOf(address);

			// Removing the old match first keeps each address in the cache once.
			if (index != -1) {
				this.keys.removeElementAt(index);
				this.fixes.removeElementAt(index);
			}

			// add the new element to the cache
			this.keys.insertElementAt(address, 0);
			this.fixes.insertElementAt(result, 0);

			// keep only 10 entries or less
			if (this.keys.size() > maxEntries) {
				// Trims the last entry once the cache passes maxEntries (10).
				this.keys.removeElementAt(this.keys.size() - 1);
				this.fixes.removeElementAt(this.fixes.size() - 1);
			}
		}

		// store the data in the byte map
		if (this.store == null) {
			return;
		}

		// build a buffer of the cache data
		DataBuffer data = this.dataFactory.getBuffer();

		// The whole cache is rewritten under one key; each record holds the key buffer then the
		// fix buffer, matching getChild(0) and getChild(1) in load().
		synchronized (this.lock) {
			for (int i = 0; i < this.keys.size(); i++) {

				// get the current set of records in the cache
				AddressRecord key = (AddressRecord) this.keys.elementAt(i);
				CachedFix value = (CachedFix) this.fixes.elementAt(i);

				DataBuffer record = this.dataFactory.getBuffer();
				data.appendChild(record);

				DataBuffer keyData = this.dataFactory.getBuffer();
				key.writeTo(keyData);
				record.appendChild(keyData);

				keyData = value.toData(this.dataFactory);
				record.appendChild(keyData);
			}
		}

		this.store.put(this.cacheKey, data.toByteArray());
		this.store.flush();
	}

	/**
	 * Returns a cached fix for the address provided by the application. 
	 * If no matching fix is available, then return null.
	 * @return the cached fix or null
	 */
	protected final CachedFix fetch() {

		// cannot read from cache without the reference data
		if ((this.dataFactory == null) || (this.gpsFactory == null)) {
			// load() must have run first to supply the factories.
			return null;
		}

		// fetch the most recent place from the application
		AddressRecord record = new AddressRecord();
		BaseApplication.getInstance().saveRecord(record);

		return findFix(record);
	}
}
