package com.evrovan.valdatra.core.util.file;

import android.content.Context;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * File helpers. None of them throws: failures give false, null or nothing.
 */
public final class FileUtil {
	private static final String UTF8 = "utf-8";

	private FileUtil() {
	}

	public static boolean createDirs(String dir) {
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	/** Creates the file, and its parent directories, when it does not exist yet. */
	public static boolean createFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			return true;
		}
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	/** Deletes the folder with everything in it. */
	public static boolean deleteFolder(String path) {
		return path != null && deleteRecursively(new File(path));
	}

	private static boolean deleteRecursively(File f) {
		if (!f.exists()) {
			return false;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteRecursively(c);
			}
		}
		return f.delete();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Whether a file of this name exists in the app's files directory. */
	public static boolean isFileExist(Context context, String name) {
		return new File(context.getFilesDir(), name).exists();
	}

	/** Reads the stream to its end; the stream is not closed. Null on a read error. */
	public static byte[] readBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	/** The file's bytes, or null when it is missing or unreadable. */
	public static byte[] readBytes(String path) {
		if (!isFileExist(path)) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return readBytes(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtil.close(in);
		}
	}

	public static String readUTF8String(String path) {
		byte[] bytes = readBytes(path);
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, UTF8);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Moves a file, replacing the target. */
	public static boolean renameFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File src = new File(from);
		if (!src.isFile()) {
			return false;
		}
		File dst = new File(to);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (dst.exists()) {
			dst.delete();
		}
		return src.renameTo(dst);
	}

	/** Moves a folder, replacing the target folder. */
	public static boolean renameFolder(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File src = new File(from);
		if (!src.isDirectory()) {
			return false;
		}
		File dst = new File(to);
		if (dst.exists()) {
			deleteRecursively(dst);
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return src.renameTo(dst);
	}

	/** Writes the bytes to the file, replacing it; creates parent directories. */
	public static boolean writeBytes(String path, byte[] data) {
		if (path == null || data == null) {
			return false;
		}
		File f = new File(path);
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.close(out);
		}
	}

	public static boolean writeUTF8String(String path, String content) {
		if (content == null) {
			return false;
		}
		try {
			return writeBytes(path, content.getBytes(UTF8));
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
