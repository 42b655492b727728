/*
 * Same shape as the cache record but with the map keys swapped: value goes under "0" and key under
 * "1", so reading one kind's bytes with the other's fromBytes swaps key and value.
 */
package com.netease.mpay;

import java.util.HashMap;

public class ConfigEntry {
	public String key;
	public String value;

	public byte[] toBytes() {
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("0", value);
		entry.put("1", key);
		return PreferenceFileStore.serialize(entry);
	}

	@SuppressWarnings("unchecked")
	public static ConfigEntry fromBytes(byte[] buffer) {
		ConfigEntry ret = null;
		HashMap<String, String> map;
		try {
			map = AccountStore.castMap(
					(HashMap<String, String>) PreferenceFileStore
							.deserialize(buffer), String.class, String.class);
		} catch (ClassCastException e) {
			return ret;
		}
		ret = new ConfigEntry();
		ret.value = map.remove("0");
		ret.key = map.remove("1");
		return ret;
	}
}
