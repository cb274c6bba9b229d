/*
 * Builds the in-memory contact table from the ContactsContract provider in two passes. First, raw
 * contacts that pass the selection built from the sync layer's SIM selection arguments become
 * SimpleContact entries keyed by raw contact id. Then phone rows are joined onto those entries by
 * their raw contact id. Names come from the raw contact row, or from the structured-name data row
 * when the cursor has no primary display name column, and each name feeds a PinYin build. Two
 * helpers check whether an account type occurs in the SIM selection arguments and look up a
 * group's title by id.
 */
package com.chinamobile.contacts.im.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.chinamobile.contacts.im.bean.PinYin;
import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.Hashtable;
import java.util.Set;

public class ContactAccessorSdk5 extends ContactAccessor {
	/** The projection to use when querying the call log table */
	static final String[] CALL_LOG_PROJECTION = new String[] {
		CallLog.Calls._ID ,
		CallLog.Calls.NUMBER,
		CallLog.Calls.DATE,
		CallLog.Calls.DURATION,
		CallLog.Calls.TYPE,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_TYPE,
		CallLog.Calls.CACHED_NUMBER_LABEL
	};

    /**
     * Positions of the columns in CALL_LOG_PROJECTION; each must match that array's order, so
     * reordering one means reordering the other.
     */
    static final int ID_COLUMN_INDEX = 0;
    static final int NUMBER_COLUMN_INDEX = 1;
    static final int DATE_COLUMN_INDEX = 2;
    static final int DURATION_COLUMN_INDEX = 3;
    static final int CALL_TYPE_COLUMN_INDEX = 4;
    static final int CALLER_NAME_COLUMN_INDEX = 5;
    static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 6;
    static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 7;
    
	static final String[] SIMPLE_CONTACT_PROJECTION = new String[] {
		Contacts._ID
		, Contacts.DISPLAY_NAME
	};

    /**
     * Raw contact id plus DATA1, which for a structured-name row holds the display name; only the
     * name fallback in loadContactList uses it.
     */
    private  static final String[] DATA_PROJECTION = new String[] {
        RawContacts.Data.RAW_CONTACT_ID,
        Data.DATA1,
    };

	private String TAG = ContactAccessorSdk5.class.getSimpleName();
	
	/**
	 * Points the inherited contactUri at the aggregated contacts table.
	 */
	public ContactAccessorSdk5() {
		super();
		contactUri = Contacts.CONTENT_URI;
	}
	
	/**
	 * Returns a Hashtable from raw contact id to contact. Only the raw contact pass decides which
	 * contacts appear; the phone pass adds numbers to entries already present and never creates
	 * new ones. One uptime timing is logged for each pass.
	 */
	@Override
	public Hashtable<Integer, SimpleContact> loadContactList() {
		long begin = SystemClock.uptimeMillis();
		Hashtable<Integer, SimpleContact> hashtableContact = new Hashtable<Integer, SimpleContact>();
		// The same argument array goes to the selection builder and to the query, so the
		// placeholders in SELECTION line up with these values.
		final String[] SELECTION_ARGS = com.chinamobile.icloud.im.sync.data.ContactAccessor.getSimSelectionArgs();
		final String SELECTION = com.chinamobile.icloud.im.sync.data.ContactAccessor.getSelectionSIM(false, SELECTION_ARGS);
		final String order = "contact_id DESC";
		String rawContactsUri=RawContacts.CONTENT_URI.toString();
		final String COLUMNS[] = new String[]{
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				Contacts.TIMES_CONTACTED
		};
		String SELECTION_ARGSstring=""; 
		for(int i=0;i<SELECTION_ARGS.length;i++)
		{
			SELECTION_ARGSstring=SELECTION_ARGSstring+" ; "+SELECTION_ARGS[i];
		}
		LogUtils.e(TAG, "RawContacts.CONTENT_URI: "+rawContactsUri);
		LogUtils.e(TAG, "SELECTION_ARGS: "+SELECTION_ARGSstring);
		LogUtils.e(TAG, "SELECTION: "+SELECTION);
		// The projection is null, so every column comes back and indices are looked up by name;
		// DISPLAY_NAME_PRIMARY may be absent (-1), which switches to the data-table lookup below.
		Cursor cur = mContext.getContentResolver().query(RawContacts.CONTENT_URI, null,
				SELECTION, SELECTION_ARGS, order);
		
		if(cur != null)
		{
			// On an empty cursor the first read in the loop throws, the catch below swallows it
			// and the table stays empty; an exception on a later row likewise ends the loop but
			// keeps the rows already added.
			cur.moveToFirst();
			final int idColumn = cur.getColumnIndex(RawContacts._ID);
			final int c_id = cur.getColumnIndex(RawContacts.CONTACT_ID);
			final int nameColumn = cur.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
			final int accountColumn = cur.getColumnIndex(RawContacts.ACCOUNT_TYPE);
			final int starredColumn = cur.getColumnIndex(RawContacts.STARRED);
			// Account types are fetched once here and reused by getMeansureAccount for every row.
			Set<String> contactAccounts = getContactAccountTypes(mContext,false);	
			try {
				do
				{
					int cid = cur.getInt(c_id);
					String accountType = cur.getString(accountColumn);
					com.chinamobile.contacts.im.bean.SimpleContact tempContact = new com.chinamobile.contacts.im.bean.SimpleContact();
					tempContact.setId(cid);
					tempContact.setRawId(cur.getInt(idColumn));
					tempContact.setStarred(cur.getInt(starredColumn));
					String tempName = null;
					if(nameColumn == -1) {
						// no display name column: read the structured name from the data table
						Cursor tempCursor = mContext.getContentResolver().query(Data.CONTENT_URI,
							DATA_PROJECTION,
							RawContacts.Data.RAW_CONTACT_ID + "=? AND " +
							Data.MIMETYPE + "=?",
							new String[] {String.valueOf(tempContact.getRawId()), StructuredName.CONTENT_ITEM_TYPE}, null);
						// Only the first structured-name row is read; if there is none the name
						// stays null and the default below applies.
						if(tempCursor!=null && tempCursor.moveToFirst()) {
							tempName = tempCursor.getString(tempCursor.getColumnIndex(RawContacts.Data.DATA1));
						}
						closeCursor(tempCursor);
					} else {
						tempName = cur.getString(nameColumn);
					}
					// A null or empty name gets a fixed default, so the PinYin build always
					// receives a non-empty name.
					if(!TextUtils.isEmpty(tempName))
						tempContact.setName(tempName);
					else
						tempContact.setName("未命名");
					tempContact.setAccountType(getMeansureAccount(mContext, accountType, contactAccounts));
					PinYin pinyin = PinYin.buildPinYin(tempContact.getName());
					tempContact.setPinyin(pinyin);
					// Keyed by raw id rather than contact id because phone rows are matched below
					// through Phone.RAW_CONTACT_ID; a repeated raw id overwrites the earlier
					// entry.
					hashtableContact.put((int)tempContact.getRawId(), tempContact); 
				}while(cur.moveToNext());
			} catch (Exception e) { 
				e.printStackTrace();
			}
			closeCursor(cur);
		}
		
		long end = SystemClock.uptimeMillis();
		LogUtils.e(TAG, "load contact list time: " + (end - begin) + " ms");
		begin = SystemClock.uptimeMillis();
		
		// Fetches all phone rows with no selection, sorted by TYPE ascending; that order decides
		// which number becomes the contact's main number.
		cur = mContext.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.TYPE);
		initT9Map();
		if(cur != null) {
			final int rawcontactidColumn = cur.getColumnIndex(Phone.RAW_CONTACT_ID);
			final int numberColumn = cur.getColumnIndex(Phone.NUMBER);
			final int typeColumn = cur.getColumnIndex(Phone.TYPE);
			
			try {
				while(cur.moveToNext()) {
					int rawcontactId = cur.getInt(rawcontactidColumn);
					String number = cur.getString(numberColumn);
					int type = cur.getInt(typeColumn);
					SimpleContact contact = hashtableContact.get(rawcontactId);
					// Skips rows for raw contacts that the first pass filtered out, and rows with
					// empty numbers.
					if(contact != null&&!TextUtils.isEmpty(number)) {
						PhoneKind phoneKind = new PhoneKind();
						phoneKind.setValue(numberFilter(number));
						phoneKind.setType(type);
						contact.addAddress(phoneKind);
						// Only the first kept row sets the main number. With a TYPE 1 row and a
						// TYPE 2 row for one raw contact, the filtered TYPE 1 number wins, and
						// both are still added as addresses.
						if(TextUtils.isEmpty(contact.getNumber()))
						{
							contact.setNumber(phoneKind.getValue());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			closeCursor(cur);
		}
		
		end = SystemClock.uptimeMillis();
		LogUtils.e(TAG, "load contacts address time: " + (end - begin) + " ms");
		
		
		
		return hashtableContact;
	}
	
	/**
	 * Returns true when accountType is a substring of any SIM selection argument. A null
	 * accountType makes contains throw, and the empty catch turns that into false.
	 */
	private boolean isSimAccountType(String accountType){
		final String[] SELECTION_ARGS = com.chinamobile.icloud.im.sync.data.ContactAccessor.getSimSelectionArgs();
		boolean flag = false;
		for(int i = 0; i < SELECTION_ARGS.length; i++){
			try{
				if(SELECTION_ARGS[i].contains(accountType)){
					flag = true;
					break;
				}
			}catch (Exception e){
				
			}
		}
		return flag;
	}

    /**
     * Returns the TITLE of the group whose _id equals groupId, or null when no row matches or the
     * query returns null; the finally block closes the cursor on both paths.
     */
    public String queryGroupName(ContentResolver contentResolver, long groupId) {

        Cursor cursor = contentResolver.query(Groups.CONTENT_URI,
                new String[] { Groups.TITLE }, "_id=?",
                new String[] { String.valueOf(groupId) }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
