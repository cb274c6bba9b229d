/*
 * Holds one contact's id, name and non-empty phone numbers, in the order they were added.
 */
package com.evrovan.valdatra.framework.telephony.region;

import java.util.ArrayList;

public class ContactInfo {
	private String name;
	private ArrayList<String> numbers;
	private int contactId;

	public ContactInfo(int id, String nm, String number) {
		numbers = new ArrayList<String>();
		contactId = id;
		name = nm;
		// The first number goes through the same filter, so a null or empty number leaves the list
		// empty.
		addNumber(number);
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	/**
	 * Returns the live list, so changes made through it affect this contact.
	 */
	public ArrayList<String> getNumbers() {
		return numbers;
	}

	public void addNumber(String number) {
		if ((number != null) && (number.length() > 0))
			numbers.add(number);
	}

	public int getContactId() {
		return contactId;
	}

	public String[] numbersToArray() {
		// An empty list gives an empty array.
		String[] arrayNumber = new String[numbers.size()];
		return numbers.toArray(arrayNumber);
	}
}
