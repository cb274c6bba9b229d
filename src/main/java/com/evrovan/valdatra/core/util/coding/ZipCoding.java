package com.evrovan.valdatra.core.util.coding;

import com.evrovan.valdatra.core.util.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * gzip coding: encode compresses, decode decompresses.
 */
public class ZipCoding extends AbstractCoding {

	@Override
	public byte[] encode(byte[] content) {
		return Zip.zip(content);
	}

	@Override
	public byte[] decode(byte[] content) {
		if (content == null) {
			return null;
		}
		InputStream in = Zip.getUnzippedInputStream(new ByteArrayInputStream(content));
		return in == null ? null : FileUtil.readBytes(in);
	}

	/** A stream that decompresses the given gzip stream, or null when its header is unreadable. */
	public InputStream getUnzippedInputStream(InputStream zipped) {
		return Zip.getUnzippedInputStream(zipped);
	}
}
