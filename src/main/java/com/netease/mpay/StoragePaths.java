/*
 * Builds file paths under a netease/mpay/preference folder on external storage, always ending in a
 * separator so resolvePath can append a file name directly. For example a storage root of
 * /storage/emulated/0 and config.xml give /storage/emulated/0/netease/mpay/preference/config.xml.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

class StoragePaths {
	
	public static String resolvePath(String subPath) {
		StringBuilder b = new StringBuilder();
		b.append(getBaseDirectory());
		b.append(subPath);
		return b.toString();
	}
	
	public static void ensureDirectory() {
		File dir = new File(getBaseDirectory());
		dir.mkdirs();
	}

	@SuppressLint("SdCardPath")
	static final String getBaseDirectory() {
		String externalStorage = Environment.getExternalStorageDirectory().getPath();
		// Falls back to /sdcard when the reported path is empty.
		if (externalStorage ==null || externalStorage.equals("")) {
			externalStorage = "/sdcard";
		}
		StringBuilder b = new StringBuilder();
		b.append(externalStorage).append(File.separator);
		b.append("netease");
		b.append(File.separator);
		b.append("mpay");
		b.append(File.separator);
		b.append("preference");
		b.append(File.separator);
		return b.toString();
	}
}
