/*
 * Static facade over the IContactService looked up once from ValdatraSystem, answering whether a
 * number is a contact and what its contact name is. The String overloads first parse the number
 * with an IPhoneNumberParser fetched on each call, then delegate exactly as the PhoneNumber
 * overloads do.
 */
package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class ContactService {
	/**
	 * Resolved at class init, so ValdatraSystem must be running before first use.
	 */
	private static IContactService contact = ValdatraSystem.getCurrent().getService(IContactService.class);
	public static boolean isInContact(String number){
		IPhoneNumberParser parser = ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);
		
		return contact.isInContact(parser.parse(number));
	}
	
	public static boolean isInContact(PhoneNumber number){
		return contact.isInContact(number);
	}
	
	public static String getContactNameByNumber(String number) {
		IPhoneNumberParser parser = ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);
		PhoneNumber ourNumber = parser.parse(number);
		return contact.getName(ourNumber);
	}
	
	public static String getContactNameByNumber(PhoneNumber number) {

		return contact.getName(number);
	}
	
	/**
	 * Exposes the shared service so callers can reach operations not wrapped here.
	 */
	public static IContactService getContactService(){
		return contact;
	}
	
	

}
