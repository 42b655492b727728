/*
 * Wraps the list of config records in two serialization layers: each ConfigEntry becomes bytes,
 * the list of those arrays is serialized and encoded into a String under "0" of an outer HashMap,
 * and that map is serialized again. fromBytes peels the layers back off and skips records that
 * fail to decode.
 */
package com.netease.mpay;

import com.netease.mpay.widget.EncodeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigStore {

	public ArrayList<ConfigEntry> entries;

	public byte[] toBytes() {
		ArrayList<byte[]> byteArray = new ArrayList<byte[]>();
		if (this.entries != null) {
			for (ConfigEntry entry : this.entries) {
				byteArray.add(entry.toBytes());
			}
		}
		HashMap<String, String> thisConfig = new HashMap<String, String>();
		thisConfig.put("0", EncodeUtils.encode(PreferenceFileStore
				.serialize(byteArray)));
		return PreferenceFileStore.serialize(thisConfig);
	}

	@SuppressWarnings("unchecked")
	public static ConfigStore fromBytes(byte[] buffer) {
		ConfigStore config = null;
		HashMap<String, String> map;
		try {
			map = AccountStore.castMap(
					(HashMap<String, String>) PreferenceFileStore
							.deserialize(buffer), String.class, String.class);
			// Null from castMap, or a NullPointerException from deserialize on a null buffer,
			// means there is no readable store.
			if (map == null) {
				return null;
			}
		} catch (ClassCastException e) {
			return config;
		} catch (NullPointerException e) {
			LogUtil.logException(e);
			return config;
		}
		config = new ConfigStore();
		// A failed cast of the inner list leaves entries null, giving a store with an empty list
		// instead of null.
		ArrayList<byte[]> entries = null;
		try {
			entries = AccountStore.castList(
					(ArrayList<byte[]>) PreferenceFileStore
							.deserialize(EncodeUtils
									.decode(map.remove("0"))),
					byte[].class);
		} catch (ClassCastException e) {
		}
		config.entries = new ArrayList<ConfigEntry>();
		if (entries != null) {
			for (byte[] entry : entries) {
				ConfigEntry e = ConfigEntry.fromBytes(entry);
				if (e != null) {
					config.entries.add(e);
				}
			}
		}
		return config;
	}

}
