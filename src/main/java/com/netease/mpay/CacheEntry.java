/*
 * Holds one key/value cache record and converts it to and from bytes by putting key under "0" and
 * value under "1" in a HashMap serialized with PreferenceFileStore; fromBytes returns null on a
 * cast failure, and a missing map key leaves that field null.
 */
package com.netease.mpay;

import java.util.HashMap;

public class CacheEntry {
	public String key;
	public String value;

	public byte[] toBytes() {
		HashMap<String, String> serialized = new HashMap<String, String>();
		serialized.put("0", key);
		serialized.put("1", value);
		return PreferenceFileStore.serialize(serialized);
	}

	@SuppressWarnings("unchecked")
	public static CacheEntry fromBytes(byte[] buffer) {
		CacheEntry ret = null;
		HashMap<String, String> map;
		try {
			map = AccountStore.castMap(
					(HashMap<String, String>) PreferenceFileStore
							.deserialize(buffer), String.class, String.class);
		} catch (ClassCastException e) {
			return ret;
		}
		ret = new CacheEntry();
		ret.key = map.remove("0");
		ret.value = map.remove("1");
		return ret;
	}
}
