/*
 * Holds the list of cache records and turns the whole list into one byte array and back. Each
 * CacheEntry is serialized on its own, the list of those byte arrays is serialized, passed through
 * EncodeUtils.encode into a String, and stored under "0" in an outer HashMap that is serialized
 * again. fromBytes undoes these layers in reverse order.
 */
package com.netease.mpay;

import com.netease.mpay.widget.EncodeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheStore {

	public ArrayList<CacheEntry> entries;

	public byte[] toBytes() {
		ArrayList<byte[]> byteArray = new ArrayList<byte[]>();
		if (this.entries != null) {
			for (CacheEntry entry : this.entries) {
				byteArray.add(entry.toBytes());
			}
		}
		HashMap<String, String> thisConfig = new HashMap<String, String>();
		thisConfig.put("0", EncodeUtils.encode(PreferenceFileStore
				.serialize(byteArray)));
		return PreferenceFileStore.serialize(thisConfig);
	}

	@SuppressWarnings("unchecked")
	public static CacheStore fromBytes(byte[] buffer) {
		CacheStore thisConfig = null;
		HashMap<String, String> map;
		try {
			map = AccountStore.castMap(
					(HashMap<String, String>) PreferenceFileStore
							.deserialize(buffer), String.class, String.class);
			// A null buffer from a failed decrypt makes deserialize throw NullPointerException
			// when wrapping it, caught below; a null map also means no store.
			if (map == null) {
				return null;
			}
		} catch (ClassCastException e) {
			return thisConfig;
		} catch (NullPointerException e) {
			LogUtil.logException(e);
			return thisConfig;
		}
		thisConfig = new CacheStore();
		// If the inner list cannot be cast, entries stays null and the store comes back with an
		// empty list rather than null, so a later save overwrites the old records.
		ArrayList<byte[]> entries = null;
		try {
			entries = AccountStore.castList(
					(ArrayList<byte[]>) PreferenceFileStore
							.deserialize(EncodeUtils
									.decode(map.remove("0"))),
					byte[].class);
		} catch (ClassCastException e) {
		}
		thisConfig.entries = new ArrayList<CacheEntry>();
		if (entries != null) {
			for (byte[] entry : entries) {
				// Records that fail to decode are dropped one by one without failing the whole
				// store.
				CacheEntry cache = CacheEntry.fromBytes(entry);
				if (cache != null) {
					thisConfig.entries.add(cache);
				}
			}
		}
		return thisConfig;
	}

}
