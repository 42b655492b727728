/*
 * Persists config and cache key/value records as two encrypted files under the base directory from
 * StoragePaths. Each public operation loads the whole store from disk and changes its entry list
 * in memory; saves and removals then write the whole store back. Nothing is kept between calls, so
 * each call costs a full read and, when it writes, a full rewrite. On write encryptPayload wraps
 * the bytes with random padding and a digest, then encrypts them with a device key; on read
 * decryptPayload reverses this and rejects data whose digest does not match. deserialize resolves
 * only an allow-list of class names.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.Environment;

import com.netease.mpay.widget.CryptoUtils;
import com.netease.mpay.widget.DeviceUtils;
import com.netease.mpay.widget.EncodeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceFileStore {

	private Context context;
	private final String configFileName = "config.xml";
	private final String cacheFileName = "cache.xml";

	public PreferenceFileStore(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Deletes any existing file first; if the delete fails the method returns and the new data is
	 * not written. ensureDirectory runs before createNewFile so the folder exists on first save.
	 * IOExceptions are logged and dropped, so the caller gets no sign that the write failed.
	 */
	private void saveConfig(ConfigStore config) {
		byte[] buffer = config.toBytes();
		buffer = encryptPayload(buffer);
		File f = null;
		FileOutputStream out = null;
		try {
			f = new File(StoragePaths.resolvePath(configFileName));
			if (f.exists()) {
				if (!f.delete()) {
					return;
				}
			}
			StoragePaths.ensureDirectory();
			f.createNewFile();
			out = new FileOutputStream(f);
			out.write(buffer);
			out.close();
		} catch (IOException e) {
			LogUtil.logMessage(e.getMessage());
			e.printStackTrace();
		} finally {
			// On success out is already closed; this covers the exception path, and a second close
			// of a FileOutputStream has no effect.
			closeStream(out);
		}

	}

	/**
	 * Same delete-then-write sequence as saveConfig, aimed at the cache file.
	 */
	private void saveCache(CacheStore cache) {
		byte[] buffer = cache.toBytes();
		buffer = encryptPayload(buffer);
		File f = null;
		FileOutputStream out = null;
		try {
			f = new File(StoragePaths.resolvePath(cacheFileName));
			if (f.exists()) {
				if (!f.delete()) {
					return;
				}
			}
			StoragePaths.ensureDirectory();
			f.createNewFile();
			out = new FileOutputStream(f);
			out.write(buffer);
			out.close();
		} catch (IOException e) {
			LogUtil.logMessage(e.getMessage());
			e.printStackTrace();
		} finally {
			closeStream(out);
		}

	}

	/** Closes a stream that may be null; a failed close is logged. */
	static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			LogUtil.logException(e);
		}
	}

	public static boolean isExternalStorageMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Copies from[off, to) into dest starting at destPos and returns dest. When to <= off, nothing is
	 * copied and null is returned. The caller must size dest.
	 */
	private byte[] copyRange(byte[] from, int off, int to, byte[] dest,
			int destPos) {
		int i, limit;
		limit = to - off;
		if (limit <= 0) {
			return null;
		} else {
			i = 0;
			while (i < limit) {
				// Only the arrays' own bounds are checked; an undersized dest throws
				// ArrayIndexOutOfBoundsException.
				dest[i + destPos] = from[i + off];
				i++;
			}
			return dest;
		}
	}

	/**
	 * Returns the images folder under the base directory with a trailing separator, creating it
	 * when missing; the mkdirs result is ignored, so the path is returned even if creation failed.
	 */
	public static String getImageDirectory() {
		String path = StoragePaths.getBaseDirectory().concat("images")
				.concat(java.io.File.separator);
		File d = new File(path);
		{
			if (!d.exists() || !d.isDirectory()) {
				d.mkdirs();
			}
		}
		return path;
	}

	/**
	 * Returns null when writing fails, and the toBytes methods pass that null on.
	 */
	static byte[] serialize(Serializable object) {
		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Closing the object stream before toByteArray pushes its buffered bytes into baos;
			// reading the array earlier could give incomplete data.
			oos.close();
			baos.flush();
			buffer = baos.toByteArray();
		} catch (IOException e) {
			LogUtil.logException(e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				baos.close();
			} catch (IOException e) {
				LogUtil.logException(e);
			}
		}
		return buffer;
	}

	// Layout: 15 random bytes, first third of data, 17 random bytes, rest of data,
	// 16 random bytes, 16-byte digest of the data.
	private byte[] encryptPayload(byte[] buffer) {
		byte[] digest = EncodeUtils.digest(buffer);

		// Adds 64 bytes of padding and digest to the data.
		byte[] payload = new byte[15 + 16 + 17 + 16 + buffer.length];
		byte[] magic0 = EncodeUtils.randomBytes(15);
		byte[] magic1 = EncodeUtils.randomBytes(16);
		byte[] magic2 = EncodeUtils.randomBytes(17);
		// Example with a 10-byte buffer: step is 3 and the payload is 74 bytes, with data[0..3) at
		// 15..17, magic2 at 18..34, data[3..10) at 35..41, magic1 at 42..57 and the digest at
		// 58..73. The digest must be at least 16 bytes, since exactly 16 are copied.
		int step = buffer.length / 3;
		copyRange(magic0, 0, 15, payload, 0);
		copyRange(buffer, 0, step, payload, 15);
		copyRange(magic2, 0, 17, payload, 15 + step);
		copyRange(buffer, step, buffer.length, payload, 15 + 17 + step);
		copyRange(magic1, 0, 16, payload, 15 + 17 + buffer.length);
		copyRange(digest, 0, 16, payload, 15 + 17 + buffer.length + 16);
		// The key comes from DeviceUtils.getDeviceKey for this context, and decryptPayload uses
		// the same call to read the file back.
		return AesEncryptor
				.aesEncrypt(payload, DeviceUtils.getDeviceKey(context));
	}

	private ConfigStore loadConfig() {
		ConfigStore config = null;
		FileInputStream input = null;
		try {
			// Returns null when the file is absent, reading throws, or the decrypted bytes do not
			// form a ConfigStore.
			File f = new File(StoragePaths.resolvePath(configFileName));
			if (f.exists()) {
				input = new FileInputStream(f);
				byte[] buffer = new byte[input.available()];
				input.read(buffer);
				buffer = decryptPayload(buffer);
				input.close();
				config = ConfigStore.fromBytes(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(input);
		}
		return config;
	}

	private byte[] decryptPayload(byte[] buffer) {
		buffer = CryptoUtils.decrypt(
				buffer, DeviceUtils.getDeviceKey(this.context));
		// Null from decryption is passed on, which later makes ConfigStore or CacheStore.fromBytes
		// return null.
		if (null == buffer) {
			return null;
		}
		// Strips the 64 bytes of padding and digest; 64 bytes or fewer means no data and gives
		// null. Example: 74 bytes give length 10 and step 3, so buffer[15..18) and buffer[35..42)
		// rebuild the data. step is recomputed from the data length, matching the step
		// encryptPayload used.
		int length = buffer.length - 15 - 17 - 16 - 16;
		if (length <= 0) {
			return null;
		}
		byte[] payload = new byte[length];
		int step = payload.length / 3;
		copyRange(buffer, 15, 15 + step, payload, 0);
		copyRange(buffer, 15 + 17 + step, buffer.length - 16 - 16, payload, step);
		byte[] digest = new byte[16];
		copyRange(buffer, buffer.length - 16, buffer.length, digest, 0);
		// A digest mismatch returns null instead of partial data.
		if (!Arrays.equals(digest, EncodeUtils.digest(payload))) {
			return null;
		}
		return payload;
	}

	private CacheStore loadCache() {
		CacheStore cache = null;
		FileInputStream input = null;
		try {
			File f = new File(StoragePaths.resolvePath(cacheFileName));
			if (f.exists()) {
				input = new FileInputStream(f);
				byte[] buffer = new byte[input.available()];
				input.read(buffer);
				buffer = decryptPayload(buffer);
				input.close();
				cache = CacheStore.fromBytes(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(input);
		}
		return cache;
	}

	static Serializable deserialize(byte[] buffer) {
		// A null buffer throws NullPointerException here, outside the try, so it reaches the
		// caller; ConfigStore and CacheStore catch it.
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Every class named in the stream, nested ones such as map values included,
					// passes this check; a class not on the list aborts the read with
					// InvalidClassException, which is logged and turned into null.
					if (!isStoredType(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in stored data");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are never accepted.
					throw new InvalidClassException("Unexpected proxy class in stored data");
				}
			};
			return (Serializable) ois.readObject();
		} catch (ClassCastException e) {
			LogUtil.logException(e);
		} catch (StreamCorruptedException e) {
			LogUtil.logException(e);
		} catch (IOException e) {
			LogUtil.logException(e);
		} catch (ClassNotFoundException e) {
			LogUtil.logException(e);
		}
		return null;
	}

	/**
	 * A new stored type must be added here, or any data containing it fails to read and returns
	 * null. "[B" is the JVM name for byte[], needed for the lists of serialized entries.
	 */
	private static boolean isStoredType(String name) {
		return "java.util.HashMap".equals(name)
				|| "java.util.ArrayList".equals(name)
				|| "java.lang.String".equals(name)
				|| "[B".equals(name)
				|| "com.netease.mpay.AccountInfo2".equals(name)
				|| "com.netease.mpay.Session".equals(name)
				|| "com.netease.mpay.SessionInfo".equals(name)
				|| "com.netease.mpay.ProfileRecord".equals(name)
				|| "com.netease.mpay.CardInfo".equals(name);
	}

	/**
	 * Returns null only when there is no readable store; otherwise it returns a new entry whose
	 * key and value stay null when nothing matches. When several entries share the key, the last
	 * one wins. The result is a copy, so changing it leaves the store alone until saveConfigEntry.
	 */
	public ConfigEntry findConfigEntry(String key) {
		ConfigStore config = loadConfig();
		ConfigEntry entry = null;
		if (config == null || config.entries == null) {
			return entry;
		} else {
			entry = new ConfigEntry();
			for (ConfigEntry e : config.entries) {
				if (e.key.equals(key)) {
					entry = new ConfigEntry();
					entry.value = e.value;
					entry.key = e.key;
				}
			}
		}
		return entry;
	}

	/**
	 * Works as an upsert: the first entry with the same key is removed and the new one appended,
	 * so an updated key moves to the end of the list. An unreadable store is replaced by a fresh
	 * one holding only this entry.
	 */
	public void saveConfigEntry(ConfigEntry entry) {
		ConfigStore config = loadConfig();
		if (config == null || config.entries == null) {
			config = new ConfigStore();
			config.entries = new ArrayList<ConfigEntry>();
		} else {
			ConfigEntry deleteItem = null;
			for (ConfigEntry item : config.entries) {
				if (item.key.equals(entry.key)) {
					deleteItem = item;
					break;
				}
			}
			if (deleteItem != null) {
				config.entries.remove(deleteItem);
			}
		}
		config.entries.add(entry);
		saveConfig(config);
	}

	/**
	 * Cache counterpart of saveConfigEntry with the same replace-then-append rule.
	 */
	public void saveCacheEntry(CacheEntry entry) {
		CacheStore cache = loadCache();
		if (cache == null || cache.entries == null) {
			cache = new CacheStore();
			cache.entries = new ArrayList<CacheEntry>();
		} else {
			CacheEntry deleteItem = null;
			for (CacheEntry item : cache.entries) {
				if (item.key.equals(entry.key)) {
					deleteItem = item;
					break;
				}
			}
			if (deleteItem != null) {
				cache.entries.remove(deleteItem);
			}
		}
		cache.entries.add(entry);
		saveCache(cache);
	}

	/**
	 * Removes only an entry whose key and value both match, and writes the file only when
	 * something was removed.
	 */
	public void removeConfigEntry(ConfigEntry entry) {
		ConfigStore config = loadConfig();
		if (config == null || config.entries == null) {
			return;
		} else {
			for (ConfigEntry item : config.entries) {
				if (item.key.equals(entry.key) && item.value.equals(entry.value)) {
					// Continuing a for-each after a remove can throw
					// ConcurrentModificationException, so the loop stops at the first match.
					config.entries.remove(item);
					saveConfig(config);
					break;
				}
			}
		}
	}

	/**
	 * Cache counterpart of removeConfigEntry with the same first-match rule.
	 */
	public void removeCacheEntry(CacheEntry entry) {
		CacheStore cache = loadCache();
		if (cache == null || cache.entries == null) {
			return;
		} else {
			for (CacheEntry item : cache.entries) {
				if (item.key.equals(entry.key) && item.value.equals(entry.value)) {
					cache.entries.remove(item);
					saveCache(cache);
					break;
				}
			}
		}
	}

	/**
	 * Matches on key alone; only the first entry with that key is removed.
	 */
	public void removeConfigEntryByKey(String key) {
		ConfigStore config = loadConfig();
		if (config == null || config.entries == null) {
			return;
		} else {
			for (ConfigEntry item : config.entries) {
				if (item.key.equals(key)) {
					config.entries.remove(item);
					saveConfig(config);
					break;
				}
			}
		}
	}

	/**
	 * Same contract as findConfigEntry: null with no readable store, otherwise an entry with null
	 * fields when the key is absent, and the last match wins.
	 */
	public CacheEntry findCacheEntry(String key) {
		CacheStore cache = loadCache();
		CacheEntry entry = null;
		if (cache == null || cache.entries == null) {
			return entry;
		} else {
			entry = new CacheEntry();
			for (CacheEntry e : cache.entries) {
				if (e.key.equals(key)) {
					entry.key = e.key;
					entry.value = e.value;
				}
			}
		}
		return entry;
	}
}
