package com.evrovan.valdatra.core.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamUtil {
	private StreamUtil() {
	}

	/** Closes quietly; null is ignored. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/** A stream over the file, or null when the file does not exist. */
	public static InputStream rawInputStreamForFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
