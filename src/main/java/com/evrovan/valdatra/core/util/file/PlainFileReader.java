package com.evrovan.valdatra.core.util.file;

import java.io.InputStream;

/**
 * Reads the stream as it is.
 */
public class PlainFileReader extends FileReader {

	@Override
	public InputStream readAsInputStream(InputStream in) {
		return in;
	}
}
