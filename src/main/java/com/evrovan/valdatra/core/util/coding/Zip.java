/*
 * Gzip helpers: zip compresses a whole byte array in memory, and getUnzippedInputStream wraps a
 * stream so that it reads as decompressed data.
 */
package com.evrovan.valdatra.core.util.coding;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具类
 */
final class Zip {

	private Zip() {

	}

	/**
	 * 压缩
	 */
	public static byte[] zip(byte[] bytes) {

		byte[] ret = null;
		if (bytes == null) {
			return ret;
		}

		BufferedOutputStream bos = null;
		ByteArrayOutputStream bossIn = null;
		try {
			bossIn = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(new GZIPOutputStream(bossIn));
			bos.write(bytes);
			bos.flush();
			// Closing before toByteArray finishes the gzip stream and writes its trailer; reading
			// the buffer earlier would give incomplete data.
			bos.close();
			ret = bossIn.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(bossIn);
		}
		return ret;
	}

	static InputStream getUnzippedInputStream(InputStream zippedInputStream) {
		
		GZIPInputStream piin = null;
		if (zippedInputStream != null) {
			try {
				// The constructor reads the gzip header, so input that is not gzip or cannot be
				// read yields null.
				piin = new GZIPInputStream(zippedInputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return piin;
	}

}
