package com.evrovan.valdatra.core.util.file;

import java.io.File;

/**
 * Path helpers.
 */
public final class Path {
	private Path() {
	}

	/**
	 * Joins a directory and a name with one separator. An absolute name is returned unchanged.
	 */
	public static String appendedString(String dir, String name) {
		if (name == null || name.length() == 0) {
			return dir;
		}
		if (name.startsWith(File.separator) || dir == null || dir.length() == 0) {
			return name;
		}
		return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
	}
}
