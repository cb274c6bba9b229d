/*
 * Splits UTF-8 text into lines and each line into columns on a separator, and calls the listener
 * only for lines that reach the configured number of columns. Text comes from a file path or
 * stream through a FileReader, a PlainFileReader by default. parseString does the scanning, and
 * columns past that number are dropped.
 */
package com.evrovan.valdatra.core.util.file;

import android.text.TextUtils;

import java.io.InputStream;

public class LinesParser {
	
	public interface OnNewLineListener {
		void onNewLine(String[] cols);
	}
	
	// 行内分隔符，默认为'\t'
	private char mInlineSep;

	// 每行中最少的分隔出的个数，未达到此不通知
	private int mMinPartsInLine;

	public LinesParser(int minPartsInLine) {
		this('\t', minPartsInLine);
	}

	public LinesParser(char inlineSeprator, int minPartsInLine) {
		this.mInlineSep = inlineSeprator;
		this.mMinPartsInLine = minPartsInLine;
	}

	private void parseString(String str, OnNewLineListener listener) {
		if (!str.endsWith("\n")) {
			// The added newline makes the last line go through the same end-of-line handling as
			// the others.
			str += "\n";
		}

		int N = str.length();
		// This one array is refilled and passed for every line, so a listener that keeps it must
		// copy it.
		String[] line = new String[mMinPartsInLine];

		int pos = 0;
		int preIndex = 0;

		for (int i = 0; i < N; i++) {
			char c = str.charAt(i);
			if (c == mInlineSep || c == '\n') {
				// Blank lines are skipped, but a field after a separator may be empty: with
				// minimum 2, "x" followed by a tab and a newline reports ["x", ""].
				if (pos < mMinPartsInLine && (preIndex < i || pos > 0 || c == mInlineSep)) {
					int bi = i;
					if (preIndex < i && str.charAt(i - 1) == '\r') { // 对于'\r\n'结尾的去掉'\r'
						bi = i - 1;
					}
					line[pos++] = str.substring(preIndex, bi);
					preIndex = i + 1;
				}

				if (c == '\n') {
					if (pos == mMinPartsInLine) {
						listener.onNewLine(line);
					}

					pos = 0;
					preIndex = i + 1;
				}
			}
		}
	}

	public void parseUTF8File(String path, OnNewLineListener listener) {
		parseUTF8File(path, new PlainFileReader(), listener);
	}
	
	public void parseUTF8Stream(InputStream in, OnNewLineListener listener) {
		parseUTF8Stream(in, new PlainFileReader(), listener);
	}
	
	public void parseUTF8Stream(InputStream in, FileReader fileReader , OnNewLineListener listener) {
		String str = fileReader.readUTF8String(in);
		if (!TextUtils.isEmpty(str)) {
			parseString(str, listener);
		}
	}
	
	public void parseUTF8File(String path, FileReader fileReader, OnNewLineListener listener) {
		String str = fileReader.readUTF8String(path);

		if (!TextUtils.isEmpty(str)) {
			parseString(str, listener);
		}
	}
	
}
