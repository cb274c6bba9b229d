package com.evrovan.valdatra.core.util.file;

import java.io.InputStream;

/**
 * A reader that transforms the stream of another reader (decorator).
 */
public abstract class WrappedFileReader extends FileReader {
	private final FileReader mInner;

	public WrappedFileReader(FileReader inner) {
		mInner = inner;
	}

	@Override
	public InputStream readAsInputStream(InputStream in) {
		return wrappedInputStream(mInner.readAsInputStream(in));
	}

	protected abstract InputStream wrappedInputStream(InputStream in);
}
