package com.evrovan.valdatra.core.util.file;

import java.io.File;

/**
 * Path helpers.
 */
public final class Path {
	private Path() {
	}

	/**
	 * Joins a directory and a name with one separator; callers also pass names with a leading
	 * separator ("/supervisor"), which still go under the directory.
	 */
	public static String appendedString(String dir, String name) {
		if (name == null || name.length() == 0) {
			return dir;
		}
		if (dir == null || dir.length() == 0) {
			return name;
		}
		if (name.startsWith(File.separator)) {
			name = name.substring(File.separator.length());
		}
		return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
	}
}
