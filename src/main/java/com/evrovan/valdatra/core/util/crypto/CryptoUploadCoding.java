/*
 * Coding whose encode passes the content to Native.encryptUpload and returns that result
 * unchanged.
 */
package com.evrovan.valdatra.core.util.crypto;

import com.evrovan.valdatra.core.util.Native;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;

public class CryptoUploadCoding extends AbstractCoding {

	@Override
	public byte[] encode(byte[] content) {
		return Native.encryptUpload(content);
	}

	/*
	 * 解密未实现，返回固定长度的空数组
	 */
	@Override
	public byte[] decode(byte[] content) {
		return new byte[10];
	}

}
