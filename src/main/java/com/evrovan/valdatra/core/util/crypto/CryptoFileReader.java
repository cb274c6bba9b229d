package com.evrovan.valdatra.core.util.crypto;

import com.evrovan.valdatra.core.util.file.FileReader;
import com.evrovan.valdatra.core.util.file.WrappedFileReader;

import java.io.InputStream;

/**
 * Decrypts (CryptoCoding) what the wrapped reader gives.
 */
public class CryptoFileReader extends WrappedFileReader {
	private final CryptoCoding mCoding = new CryptoCoding();

	public CryptoFileReader(FileReader fileReader) {
		super(fileReader);
	}

	@Override
	protected InputStream wrappedInputStream(InputStream in) {
		return mCoding.getDecryptedInputStream(in);
	}
}
