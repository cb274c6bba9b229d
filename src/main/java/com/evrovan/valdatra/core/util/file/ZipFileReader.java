/*
 * Wraps another FileReader and decompresses gzip through ZipCoding; wrappedInputStream maps a null
 * stream to null and otherwise returns ZipCoding's unzipped stream.
 */
package com.evrovan.valdatra.core.util.file;

import com.evrovan.valdatra.core.util.coding.ZipCoding;

import java.io.InputStream;

/**
 * for gzip 
 *
 */
public class ZipFileReader extends WrappedFileReader {
	
	private ZipCoding mZipCoding=new ZipCoding();

	public ZipFileReader(FileReader fileReader) {
		super(fileReader);
	}

	@Override
	protected InputStream wrappedInputStream(InputStream in) {
		return in == null ? null : mZipCoding.getUnzippedInputStream(in);
	}

}
