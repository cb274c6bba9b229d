/*
 * Converts between raw bytes and Base64 text using the Base64 class: encode and decode work on the
 * UTF-8 bytes of that text, while encodeBytesToUTF8 and decodeUTF8ToBytes take or return the text
 * as a String.
 */
package com.evrovan.valdatra.core.util.coding;

import com.evrovan.hmt.sdk.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 编码工具，转换成base64
 */
public class Base64Coding extends AbstractCoding {

	@Override
	public byte[] encode(byte[] content) {
		byte[] bytes = null;
		String str = null;
		str = Base64.encode(content);
		if (str != null) {
			try {
				// If UTF8_CHARSET is not a supported charset name, the exception is swallowed and
				// null is returned.
				bytes = str.getBytes(UTF8_CHARSET);
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return bytes;
	}

	@Override
	public byte[] decode(byte[] content) {
		
		byte[] ret = null;
		String base64Str = null;
		if(content != null) {
			try {
				base64Str = new String(content, UTF8_CHARSET);
			} catch (UnsupportedEncodingException e) {
				return ret;
			}
			ret = Base64.decode(base64Str);
		}
		return ret;
	
	}
	
	/*
	 * base64规范之一：string化的byte序列，必须为utf-8编码序列
	 */

	@Override
	public String encodeBytesToUTF8(byte[] bytes) {
		return Base64.encode(bytes);
	}

	@Override
	public byte[] decodeUTF8ToBytes(String strInUTF8) {
		return Base64.decode(strInUTF8);
	}

}
