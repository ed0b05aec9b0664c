/*
 * Adds up the lengths of all files under a directory, walking it recursively, and formats the
 * total in a single unit.
 */
package com.melsadex.join.homed.mobile.utils;

import java.io.File;

public class CacheManager {

	/** The size of everything under dir, as "12KB", "1.2MB" or "1.2GB". */
	public static String getCacheSize(File dir) {
		long size = getSize(dir);
		if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		}
		if (size < 1024 * 1024 * 1024) {
			// One decimal by rounding tenths: 1,572,864 bytes gives 15 tenths, so "1.5MB". Below
			// 1MB the KB figure is truncated.
			return Math.round(size * 10.0 / (1024 * 1024)) / 10.0 + "MB";
		}
		return Math.round(size * 10.0 / (1024 * 1024 * 1024)) / 10.0 + "GB";
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
