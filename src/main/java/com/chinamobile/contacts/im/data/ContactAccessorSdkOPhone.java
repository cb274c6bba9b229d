/*
 * Builds the contact table from the legacy People provider in three passes. People rows create
 * entries keyed by their _id. Raw contacts that are not deleted and whose _id equals one of those
 * keys then fill in the real contact id and the account type. Phone rows are attached last, by raw
 * contact id. The join relies on People._ID and RawContacts._ID coinciding; an entry without a
 * matching raw contact keeps its People id as both id and raw id, and this code sets no account
 * type for it.
 */
package com.chinamobile.contacts.im.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.chinamobile.contacts.im.bean.PinYin;
import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class ContactAccessorSdkOPhone extends ContactAccessor {
	
	private static final String  TAG = "ContactAccessorSdkOPhone";
    
	static final String[] SIMPLE_CONTACT_PROJECTION = new String[] {Contacts.People._ID, Contacts.People.DISPLAY_NAME};
	
	
    /**
     * Keeps raw contact rows flagged as deleted out of the second pass.
     */
    private String SELECTION = "deleted=0";
	
	public ContactAccessorSdkOPhone() {
		super();
		contactUri = Contacts.People.CONTENT_URI;
	}
	
	/**
	 * Returns a Hashtable keyed by People _id. Nothing in this method catches exceptions, so a
	 * failing cursor read propagates to the caller.
	 */
	@Override
	public Hashtable<Integer, SimpleContact> loadContactList() {
		long begin = SystemClock.uptimeMillis();
		Hashtable<Integer, SimpleContact> hashtableContact = new Hashtable<Integer, SimpleContact>();
		// The query orders rows by display name with localized collation, but the Hashtable built
		// from them keeps no order.
		Cursor cur = mContext.getContentResolver().query(Contacts.People.CONTENT_URI, SIMPLE_CONTACT_PROJECTION, null, null, Contacts.People.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		final String COLUMNS[] = new String[]{
				Contacts.People._ID,
				Contacts.People.DISPLAY_NAME,
				Contacts.People.TIMES_CONTACTED
		};
		if(cur != null) {
			if(cur.moveToFirst()) {
			final int idColumn = cur.getColumnIndex(Contacts.People._ID);
			final int nameColumn = cur.getColumnIndex(Contacts.People.DISPLAY_NAME);
			do {
				String tempName = cur.getString(nameColumn);
				int cid = cur.getInt(idColumn);
				com.chinamobile.contacts.im.bean.SimpleContact tempContact = new com.chinamobile.contacts.im.bean.SimpleContact();
				if(!TextUtils.isEmpty(tempName))
					tempContact.setName(tempName);
				else
					tempContact.setName("未命名");
				tempContact.setId(cid);
				// The raw id is provisionally the People id; the raw contact pass later corrects
				// the contact id but never the raw id.
				tempContact.setRawId(cid);
				PinYin pinyin = PinYin.buildPinYin(tempContact.getName());
				tempContact.setPinyin(pinyin);
				hashtableContact.put(cid, tempContact); 
			}while(cur.moveToNext());
			}
			cur.close();
		}
		
		cur = mContext.getContentResolver().query(RawContacts.CONTENT_URI, null, SELECTION, null, null);
		if(cur != null){
			String [] test = cur.getColumnNames();
			for(int i=0; i<test.length; i++) {
				LogUtils.e(TAG, "colname: " + test[i]);
			}
			final int idColumn = cur.getColumnIndex(RawContacts._ID);
			final int c_id = cur.getColumnIndex(RawContacts.CONTACT_ID);
			final int accountColumn = cur.getColumnIndex(RawContacts.ACCOUNT_TYPE);
			Set<String> contactAccounts = getContactAccountTypes(mContext,false);				
			// Rows whose _id is not a People key are skipped, so this pass creates no new
			// contacts.
			while(cur.moveToNext()) {
				int rawcontactid = cur.getInt(idColumn);
				String accountType = cur.getString(accountColumn);
				com.chinamobile.contacts.im.bean.SimpleContact contact = hashtableContact.get(rawcontactid);
				if(contact == null)
					continue;
				contact.setId(cur.getInt(c_id));
				contact.setAccountType(getMeansureAccount(mContext, accountType, contactAccounts));
				LogUtils.e(TAG, "name:" + contact.getName() + " | accountType:" + accountType);
			}
			closeCursor(cur);
		}
		
		long end = SystemClock.uptimeMillis();
		LogUtils.e(TAG, "load contact list time: " + (end - begin) + " ms");
		begin = SystemClock.uptimeMillis();
		
		cur = mContext.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.TYPE);
		initT9Map();
		if(cur != null) {
			final int rawcontactidColumn = cur.getColumnIndex(Phone.RAW_CONTACT_ID);
			final int numberColumn = cur.getColumnIndex(Phone.NUMBER);
			final int typeColumn = cur.getColumnIndex(Phone.TYPE);
			cur.getColumnIndex(Phone.IS_SUPER_PRIMARY);
			
			while(cur.moveToNext()) {
				int rawcontactId = cur.getInt(rawcontactidColumn);
				String number = cur.getString(numberColumn);
				int type = cur.getInt(typeColumn);
				SimpleContact contact = hashtableContact.get(rawcontactId);
				if(contact != null && !TextUtils.isEmpty(number)) {
					PhoneKind phoneKind = new PhoneKind();
					phoneKind.setValue(numberFilter(number));
					phoneKind.setType(type);
					contact.addAddress(phoneKind);
					// The main number is overwritten on every kept row with the unfiltered number.
					// With TYPE 1 and then TYPE 2 rows, the TYPE 2 number remains.
					contact.setNumber(number);
				}
			}
			closeCursor(cur);
		}
		end = SystemClock.uptimeMillis();
		LogUtils.e(TAG, "contacts address load time: " + (end - begin) + " ms");
		return hashtableContact;
	}

	/**
	 * Always returns null.
	 */
	public ArrayList<SimpleContact> loadContacts(ContentResolver resolver)
	{
		return null;
	}
	
}
