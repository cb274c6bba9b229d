package com.chinamobile.icloud.im.sync.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.chinamobile.icloud.im.sync.model.ContactInfo;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads and writes the phone's own contacts (SIM contacts left out) through the contacts
 * provider.
 */
public class ContactAccessor {

    /** Account types of SIM card contacts on the common ROMs. */
    private static final String[] SIM_ACCOUNT_TYPES = {
            "com.android.contacts.sim", "com.android.contacts.usim", "vnd.sec.contact.sim",
            "vnd.sec.contact.sim2", "com.anddroid.contacts.sim", "ACCOUNT_SIM_CONTACT",
            "sim", "SIM", "USIM"
    };

    public static String[] getSimSelectionArgs() {
        return SIM_ACCOUNT_TYPES.clone();
    }

    /**
     * RawContacts selection of the contacts not deleted; without includeSim also not on a SIM
     * account. It has one "?" per element of args, in order.
     */
    public static String getSelectionSIM(boolean includeSim, String[] args) {
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return RawContacts.DELETED + "=0 AND (" + (includeSim ? "1 OR " : "")
                + RawContacts.ACCOUNT_TYPE + " IS NULL OR " + RawContacts.ACCOUNT_TYPE
                + " NOT IN (" + in + "))";
    }

    /**
     * The phone's contacts with their names and numbers, in raw contact id order.
     */
    public static List<ContactInfo> queryContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = getSimSelectionArgs();
        LinkedHashMap<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                getSelectionSIM(false, args), args, RawContacts._ID);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ContactInfo info = new ContactInfo();
                    info.setRawId(c.getLong(0));
                    contacts.put(info.getRawId(), info);
                }
            } finally {
                c.close();
            }
        }
        if (contacts.isEmpty()) {
            return new ArrayList<ContactInfo>();
        }
        c = resolver.query(Data.CONTENT_URI, new String[] {
                Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2
        }, Data.MIMETYPE + " IN (?,?)", new String[] {
                StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE
        }, Data._ID);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ContactInfo info = contacts.get(c.getLong(0));
                    if (info == null) {
                        continue;
                    }
                    String value = c.getString(2);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
                        if (info.getName() == null) {
                            info.setName(value);
                        }
                    } else if (value != null && value.length() > 0) {
                        PhoneKind phone = new PhoneKind();
                        phone.setValue(value);
                        phone.setType(c.isNull(3) ? Phone.TYPE_OTHER : c.getInt(3));
                        info.addPhone(phone);
                    }
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<ContactInfo>(contacts.values());
    }

    /**
     * Adds the contact as a phone (no account) contact; returns its raw contact id, -1 on failure.
     */
    public static long insertContact(Context context, ContactInfo contact) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.putNull(RawContacts.ACCOUNT_NAME);
        values.putNull(RawContacts.ACCOUNT_TYPE);
        Uri uri = resolver.insert(RawContacts.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        long rawId = ContentUris.parseId(uri);
        if (contact.getName() != null && contact.getName().length() > 0) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, contact.getName());
            resolver.insert(Data.CONTENT_URI, values);
        }
        for (PhoneKind phone : contact.getPhones()) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone.getValue());
            values.put(Phone.TYPE, phone.getType());
            resolver.insert(Data.CONTENT_URI, values);
        }
        contact.setRawId(rawId);
        return rawId;
    }

    /** Deletes the phone contact with this raw contact id. */
    public static boolean deleteContact(Context context, long rawId) {
        return context.getContentResolver().delete(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId), null, null) > 0;
    }
}
