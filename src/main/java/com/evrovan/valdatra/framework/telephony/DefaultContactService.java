/*
 * Caches the phone contacts in memory and answers lookups from that cache. onInitialize reads
 * every phone row from the contacts provider and normalizes each number with the injected
 * IPhoneNumberParser. It then fills a map from normalized number to ContactInfo and a list with
 * one ContactInfo per contact. Most public methods lock on this, return a fallback value when
 * checkInit fails, and otherwise hand off to the unlocked inner class that owns the cache. A
 * ContentObserver on the contacts provider calls setUnInited, at most once every 2000 ms, whenever
 * contacts change.
 */
package com.evrovan.valdatra.framework.telephony;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.service.ServiceBase;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * default impl of {@link IContactService}
 * 
 */
public class DefaultContactService extends ServiceBase implements
		IContactService {

	/**
	 * Used for every provider query and for starting the add-contact activity.
	 */
	private Context mContext;
	private IPhoneNumberParser mPhoneNumberParser;
	/**
	 * Holds the cache; the outer methods call it only while holding the lock on this and after
	 * checkInit succeeds.
	 */
	private ContactServiceImpUnlocked mImpUnlocked = new ContactServiceImpUnlocked();

	/**
	 * The observer is registered right away, before onInitialize has built any cache.
	 */
	public DefaultContactService(Context ctx, IPhoneNumberParser parser) {
		mContext = ctx;
		mPhoneNumberParser = parser;
		registerContactChangeObserver(ctx);
	}

	@Override
	public void onInitialize() throws Exception {
		// New collections are made on each initialization, so a rebuild never mixes with entries
		// from a previous load.
		mImpUnlocked.mNumber2contactInfo = new HashMap<String, ContactInfo>();
		mImpUnlocked.mContactInfoList = new ArrayList<ContactInfo>();
		getContactsFromSys(mImpUnlocked.mNumber2contactInfo,
				mImpUnlocked.mContactInfoList);
	}

	/**
	 * Drops the cache; the unlocked helpers must not be reached until onInitialize runs again.
	 */
	@Override
	public void onClearInitedState() {
		mImpUnlocked.mNumber2contactInfo = null;
		mImpUnlocked.mContactInfoList = null;
	}

	@Override
	public String getName(PhoneNumber pn) {
		synchronized (this) {
			if (!checkInit())
				return null;
			return mImpUnlocked.getName(pn);
		}
	}

	@Override
	public int getContactCount() {
		synchronized (this) {
			if (!checkInit())
				return 0;
			return mImpUnlocked.getContactCount();
		}
	}

	/**
	 * True only when a non-empty name is found, so a contact saved without a name counts as
	 * absent.
	 */
	@Override
	public boolean isInContact(PhoneNumber pn) {
		return !TextUtils.isEmpty(getName(pn));
	}

	@Override
	public void addContact(String number) {
		addContact(mContext, number);
	}

	/**
	 * Returns only the number column of the call log, newest first. It does not depend on the
	 * cache or take the lock. The caller must close the cursor, and null is returned if the query
	 * throws.
	 */
	@Override
	public Cursor getRecentContactCursor() {
		try {
			ContentResolver cr = mContext.getContentResolver();
			return cr.query(CallLog.Calls.CONTENT_URI, new String[] {
					CallLog.Calls.NUMBER }, null, null, "date DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Map<String, String> getAllContactsNumber2Name() {
		synchronized (this) {
			if (!checkInit())
				return new HashMap<String, String>();
			Map<String, String> contacts = mImpUnlocked
					.getAllContactsNumber2Name();
			// The inner method builds a new map on each call; it is wrapped here so that callers
			// can only read it.
			return Collections.unmodifiableMap(contacts);
		}
	}

	@Override
	public Map<String, String> getAllContactsName2Number() {
		synchronized (this) {
			if (!checkInit())
				return new HashMap<String, String>();
			return mImpUnlocked.getAllContactsName2Number();
		}
	}

	private void registerContactChangeObserver(Context ctx) {
		ContentResolver resolver = ctx.getContentResolver();
		// Any contact change seen more than 2000 ms after the last one marks the service as not
		// initialized.
		ContactChangeObserver observer = new ContactChangeObserver(2000) {

			@Override
			public void onContactChanged() {
				setUnInited();
			}
		};

		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, observer);
		return;
	}

	/**
	 * Relies on getContactCursor sorting by contact id, so all rows of one contact come next to
	 * each other. For example, rows (n1,A,5), (n2,A,5) and (n3,B,7) give ContactInfo(5,A,n1) with
	 * n2 added to it, then ContactInfo(7,B,n3). The list gets two entries and the map gets three
	 * keys.
	 */
	private void getContactsFromSys(
			HashMap<String, ContactInfo> number2contactInfo,
			ArrayList<ContactInfo> contactInfoList) {
		Cursor cursor = getContactCursor(mContext);
		if (cursor != null) {
			try {
				ContactInfo lastContact = null;
				while (cursor.moveToNext()) {
					// Column indexes 0, 1 and 2 follow the projection order in getContactCursor:
					// number, display name, contact id.
					String orgNum = cursor.getString(0);
					String name = cursor.getString(1);
					int contactId = cursor.getInt(2);

					String number = orgNum;
					// Empty numbers are kept as they are and are not parsed.
					if (!TextUtils.isEmpty(orgNum))
						number = mPhoneNumberParser.parse(orgNum)
								.getNomalizedNumber();

					ContactInfo contact;
					// A new ContactInfo starts whenever the contact id differs from the previous
					// row; otherwise the row adds a number to the same contact.
					if (lastContact == null
							|| lastContact.getContactId() != contactId)
						contact = new ContactInfo(contactId, name, number);
					else
						contact = lastContact;

					if (lastContact != contact) // 新增的联系人
						contactInfoList.add(contact);
					else
						contact.addNumber(number);

					// If the same normalized number belongs to several contacts, the row that
					// comes later overwrites the earlier mapping.
					if (!TextUtils.isEmpty(number))
						number2contactInfo.put(number, contact);
					lastContact = contact;
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Looks for rows whose display name equals contactName exactly, returning the contact id and
	 * photo id.
	 */
	private static Cursor getNamedContactPhoto(Context ctx, String contactName) {
		try {
			ContentResolver cr = ctx.getContentResolver();
			return cr.query(CommonDataKinds.Phone.CONTENT_URI,
					new String[] { CommonDataKinds.Phone.CONTACT_ID,
							CommonDataKinds.Phone.PHOTO_ID },
					String.format("%s=?", CommonDataKinds.Phone.DISPLAY_NAME),
					new String[] { contactName }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Cursor getContactCursor(Context ctx) {
		try {
			ContentResolver cr = ctx.getContentResolver();
			return cr.query(CommonDataKinds.Phone.CONTENT_URI,
					new String[] { CommonDataKinds.Phone.NUMBER,
							CommonDataKinds.Phone.DISPLAY_NAME,
							CommonDataKinds.Phone.CONTACT_ID }, null, null,
					CommonDataKinds.Phone.CONTACT_ID + " asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the system screen for inserting a contact, with the number filled in through the
	 * "phone" extra.
	 */
	private static void addContact(Context ctx, String num) {
		final Uri CONTENT_URI = Uri.parse("content://com.android.contacts");
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
				CONTENT_URI, "contacts"));
		intent.putExtra("phone", num);
		ctx.startActivity(intent);
	}

	/**
	 * When one name has several numbers, only one of them is kept, and which one depends on the
	 * HashMap iteration order.
	 */
	private static HashMap<String, String> getAllContactsName2Number(
			Map<String, ContactInfo> number2contactInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (number2contactInfo != null) {
			Set<Entry<String, ContactInfo>> entries = number2contactInfo
					.entrySet();

			for (Entry<String, ContactInfo> entry : entries) {
				ContactInfo info = entry.getValue();
				String name = info.getName();
				if (!TextUtils.isEmpty(name))
					result.put(name, entry.getKey());
			}
		}
		return result;
	}

	/**
	 * Has no locking or initialization checks of its own; the cache fields are null between
	 * onClearInitedState and the next onInitialize.
	 */
	private class ContactServiceImpUnlocked implements IContactService {

		HashMap<String, ContactInfo> mNumber2contactInfo;
		ArrayList<ContactInfo> mContactInfoList;

		@Override
		public String getName(PhoneNumber pn) {
			if (pn == null)
				return null;
			String normedNumber = pn.getNomalizedNumber();
			if (TextUtils.isEmpty(normedNumber))
				return null;
			ContactInfo ci = mNumber2contactInfo.get(normedNumber);
			if (ci == null)
				return null;
			String name = ci.getName();
			// When the entry for the normalized number has no name and the local number differs
			// from it, the local number is tried instead. For example, a fixed-line number
			// "010"+"12345678" with no name falls back to the "12345678" entry.
			if (TextUtils.isEmpty(name)
					&& !normedNumber.equals(pn.getLocalNumber())) {
				ci = mNumber2contactInfo.get(pn.getLocalNumber());
				if (ci == null)
					return null;
				name = ci.getName();
			}
			return name;
		}

		@Override
		public boolean isInContact(PhoneNumber pn) {
			return !TextUtils.isEmpty(getName(pn));
		}

		@Override
		public int getContactCount() {
			return mContactInfoList.size();
		}

		@Override
		public Map<String, String> getAllContactsName2Number() {
			return DefaultContactService
					.getAllContactsName2Number(mNumber2contactInfo);
		}

		@Override
		public Map<String, String> getAllContactsNumber2Name() {
			HashMap<String, String> result = new HashMap<String, String>();
			if (mNumber2contactInfo != null) {
				Set<Entry<String, ContactInfo>> entries = mNumber2contactInfo
						.entrySet();
				for (Entry<String, ContactInfo> entry : entries) {
					result.put(entry.getKey(), entry.getValue().getName());
				}
			}
			return result;
		}

		@Override
		public Cursor getRecentContactCursor() {
			return DefaultContactService.getContactCursor(mContext);
		}

		@Override
		public void addContact(String num) {
			DefaultContactService.addContact(mContext, num);
		}

		/**
		 * Parses with the parser of the current ValdatraSystem; a null parse result gives false.
		 */
		@Override
		public boolean isInContact(String rawNumber) {
			IPhoneNumberParser pnp = ValdatraSystem
					.getCurrent().getService(IPhoneNumberParser.class);
			PhoneNumber phoneNumber = pnp.parse(rawNumber);

			return null != phoneNumber && this.isInContact(phoneNumber);
		}

		@Override
		public Bitmap getContactAvatarByName(String contactName) {
			if (TextUtils.isEmpty(contactName))
				return null;

			// Only the first row that matches is used. A photo id of 0 or less, no match, or any
			// exception gives null, and the cursor is closed on every path.
			Cursor cursor = getNamedContactPhoto(mContext, contactName);
			if (cursor != null && cursor.moveToFirst()) {
				try {
					Long contactID = cursor.getLong(0);
					Long photoID = cursor.getLong(1);
					if (photoID > 0) {
						Uri uri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								contactID);
						// The stream is opened from the contact's URI, built from the contact id
						// rather than the photo id.
						InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
								mContext.getContentResolver(), uri);
						return BitmapFactory.decodeStream(input);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			} else if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		@Override
		public ArrayList<ContactInfo> getAllContacts() {
			return mContactInfoList;
		}
	}

	/**
	 * Parses with the parser of the current ValdatraSystem rather than mPhoneNumberParser; a null
	 * result reaches getName, which returns null, so the answer is false.
	 */
	@Override
	public boolean isInContact(String rawNumber) {
		IPhoneNumberParser pnp = ValdatraSystem
				.getCurrent().getService(IPhoneNumberParser.class);
		PhoneNumber phoneNumber = pnp.parse(rawNumber);
		
		return this.isInContact(phoneNumber);
	}

	@Override
	public Bitmap getContactAvatarByName(String name) {
		synchronized (this) {
			if (!checkInit())
				return null;
			return mImpUnlocked.getContactAvatarByName(name);
		}
	}

	/**
	 * Returns the cached list itself rather than a copy, so changes made by the caller alter the
	 * cache.
	 */
	@Override
	public ArrayList<ContactInfo> getAllContacts() {
		synchronized (this) {
			if (!checkInit())
				return null;
			return mImpUnlocked.getAllContacts();
		}
	}
}
