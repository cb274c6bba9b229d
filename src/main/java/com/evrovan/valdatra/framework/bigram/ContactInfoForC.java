package com.evrovan.valdatra.framework.bigram;

/**
 * One contact as ContactNative receives it; its position in the array given to the DB is what the
 * matches report.
 */
public class ContactInfoForC {
	final int contactId;
	final String name;
	final String[] numbers;

	public ContactInfoForC(int contactId, String name, String[] numbers) {
		this.contactId = contactId;
		this.name = name;
		this.numbers = numbers;
	}
}
