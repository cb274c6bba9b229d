package com.chinamobile.contacts.im.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

/**
 * Watches the contacts provider. The one instance is made by its constructor and found with
 * getObserver; ContactsCache needs it to exist before the cache is built.
 */
public class ContactsObserver extends BaseContentObserver {

    public static final int OBSERVER_ID = 1;

    private static ContactsObserver sObserver;

    public ContactsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()), OBSERVER_ID);
        context.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, this);
        sObserver = this;
    }

    /**
     * The observer made last, or null when none exists yet.
     */
    public static ContactsObserver getObserver() {
        return sObserver;
    }
}
