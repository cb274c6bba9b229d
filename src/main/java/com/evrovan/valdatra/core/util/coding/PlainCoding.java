package com.evrovan.valdatra.core.util.coding;

/**
 * The identity coding.
 */
public class PlainCoding extends AbstractCoding {

	@Override
	public byte[] encode(byte[] content) {
		return content;
	}

	@Override
	public byte[] decode(byte[] content) {
		return content;
	}
}
