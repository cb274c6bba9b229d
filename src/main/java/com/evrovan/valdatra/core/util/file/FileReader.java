/*
 * Base for readers that turn a source into bytes or UTF-8 text. Every path goes through
 * readBytes(InputStream), where the subclass's readAsInputStream may wrap or transform the stream
 * before FileUtil.readBytes collects it. The path overload opens a FileInputStream and closes it
 * afterwards, and the string readers decode the bytes as UTF-8.
 */
package com.evrovan.valdatra.core.util.file;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class FileReader {
	/**
	 * 读文件，以二进制格式保存
	 * 
	 * @return 读取的二进制内容
	 */
	public byte[] readBytes(InputStream is) {

		byte[] bytes = null;
		if (is != null) {
			InputStream resutIs = readAsInputStream(is);
			// A null from readAsInputStream makes the result null.
			if (resutIs != null) {
				bytes = FileUtil.readBytes(resutIs);
			}
		}
		
		return bytes;
	}
	
	/**
	 * 读文件，以二进制格式保存
	 * 
	 * @return 读取的二进制内容
	 */
	public final byte[] readBytes(String filePath) {

		byte[] bytes = null;
		File file = null;
		InputStream io = null;
		InputStream resutIs = null;
		try {
			file = new File(filePath);
			// A missing file yields null rather than an exception.
			if (file.exists()) {
				io = new FileInputStream(file);
				bytes = readBytes(io);
			}
		} catch (FileNotFoundException e) {
		
			e.printStackTrace();
		}
		finally {
			StreamUtil.close(resutIs);
			StreamUtil.close(io);
		}
		return bytes;
	}

	public final String readUTF8String(String path) {
		byte[] bytes = readBytes(path);
		String result = null;
		// Null or empty content gives null instead of an empty string.
		if (bytes != null && bytes.length != 0) {
			try {
				result = new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}

		}
		return result;
	}

	public final String readUTF8String(InputStream in) {
		byte[] bytes = readBytes(in);
		String result = null;
		if (bytes != null && bytes.length != 0) {
			try {
				result = new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

		}
		return result;
	}
	
	/*
	 * 直接输出bytes流
	 */
	public abstract InputStream readAsInputStream(InputStream in);
}
