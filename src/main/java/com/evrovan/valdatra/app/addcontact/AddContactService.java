/*
 * Process-wide singleton that opens AddContactActivity, passing the number and the optional name
 * as the intent extras that activity reads.
 */
package com.evrovan.valdatra.app.addcontact;

import android.app.Activity;
import android.content.Intent;

public class AddContactService {
	
	private static AddContactService inst;

	private AddContactService() {
	}
	
	public static AddContactService getInst(){
		if (inst == null){
			inst = new AddContactService();
		}
		return inst;
	}
	
	public void addContact(Activity activity, String number, String name){
		 Intent intent = new Intent(activity, AddContactActivity.class);
		 intent.putExtra("add_contact_name", name);
		 intent.putExtra("add_contact_number", number);
		 // Started with startActivity, so the caller gets no result back.
		 activity.startActivity(intent);
	}
}
