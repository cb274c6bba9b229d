/*
 * Maps an inclusive range of numbers, compared as strings, to one data file name; for example,
 * "1385" falls within "1300" to "1399".
 */
package com.evrovan.valdatra.framework.telephony.query.local;

public class LocalNumberIndex {
	private String startNumber;
	private String endNumber;
	private String fileName;
	
	public LocalNumberIndex(String _startNumber, String _endNumber, String _fileName) {
		startNumber = _startNumber;
		endNumber = _endNumber;
		fileName = _fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isNumInFile(String phone) {
		return phone.compareTo(startNumber) >= 0 && phone.compareTo(endNumber) <= 0;
	}
}
