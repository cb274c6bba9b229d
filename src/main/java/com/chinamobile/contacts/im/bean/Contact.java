/*
 * Turns a phone number or email into a Contact that wraps the matching BaseContact, keeps resolved
 * Contacts in a static map, and refreshes them on a background thread. getTmp creates the single
 * CachedContacts on first use. Its get method checks the map and otherwise builds a Contact from
 * ContactsCache or the favourites name table. invalidateCache drops pending work and queues one
 * refresh task per cached entry. The TaskStack worker runs these tasks in order, and a task that
 * finds changed data sets a shared flag under sNotifyLock. The worker calls all registered
 * UpdateListeners when the queue drains or after 501 tasks, but only if that flag was set.
 */
package com.chinamobile.contacts.im.bean;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.data.ContactsCache;
import com.chinamobile.contacts.im.utils.UsefulPhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Contact {

    private long mRecipientId;
    private String mNumber;
    /**
     * Null when no match was found, and the name getters then fall back to the number.
     */
    private BaseContact baseContact;

    /**
     * Assigned only by init, which getTmp calls the first time it runs.
     */
    public static CachedContacts sContactCache;
    /**
     * Only CachedContacts.get builds Contacts, and each new one starts with mNeedUpdated set to
     * true.
     */
    private Contact(String num, BaseContact contact) {
        mNumber = num;
        mNeedUpdated = true;
        baseContact = contact;
    }

    public void setBaseContact(BaseContact value) {
        this.baseContact = value;
    }

    public BaseContact getBaseContact() {
        return baseContact;
    }

    private boolean mNeedUpdated;

    public void setNeedUpdated(boolean value) {
        mNeedUpdated = value;
    }

    /**
     * Counts as local only when a BaseContact is attached and its id is greater than zero.
     */
    public boolean isLocalContact() {
        return baseContact != null && baseContact.getId() > 0;
    }

    public boolean hasName() {
        return baseContact != null && !TextUtils.isEmpty(baseContact.getName());
    }

    public interface UpdateListener {
        public void onUpdate();
    }

    /**
     * Every read or change happens while holding this set's own monitor: in addListener,
     * removeListener, clearListener and notifyUpdate.
     */
    private static final HashSet<UpdateListener> mListeners = new HashSet<UpdateListener>();
    /**
     * Refresh tasks set this under sNotifyLock and notifyUpdate reads and resets it under the same
     * lock, so several changed contacts in one batch produce a single round of onUpdate calls.
     */
    private static Boolean mNeedNotify = false;
    private static final Object sNotifyLock = new Object();

    /**
     * Passes false, so the result is not stored in the map, and an uncached number is looked up
     * again on every call.
     */
    public static Contact getTmp(String number) {
        if (sContactCache == null) {
            init(App.getAppContext());
        }
        return sContactCache.get(number, false);
    }

    /**
     * Works only after getTmp has created sContactCache; before that the field is null.
     */
    public static void invalidateCache() {
        sContactCache.invalidate();
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * With name "Li", the result is "Li <" followed by the formatted number and ">". If the name
     * is empty or equal to the number, only the formatted number is returned.
     */
    public static String formatNameAndNumber(String name, String number) {
        String formattedNumber = PhoneNumberUtils.formatNumber(number);

        if (!TextUtils.isEmpty(name) && !name.equals(number)) {
            formattedNumber = name + " <" + formattedNumber + ">";
        }
        return formattedNumber;
    }
	
	public static class CachedContacts {
        /**
         * Keyed by the exact string passed to get. Spaces are stripped only for the lookup, so
         * "138 0013" and "1380013" become separate entries. It is read and written only inside
         * synchronized(this) on the cache.
         */
        public static final HashMap<String, Contact> mContactsHash = new HashMap<String, Contact>();
        private static final Uri PHONES_WITH_PRESENCE_URI = ContactsContract.Data.CONTENT_URI;
        private static final String CALLER_ID_SELECTION = "data1"
                + ",?) AND mimetype='vnd.android.cursor.item/phone_v2'";

        private static final String[] CALLER_ID_PROJECTION = new String[]{
                "data1",
                "data3",
                "display_name",
                "contact_id",
                "contact_presence",
                "contact_status",
                "raw_contact_id"
        };

        private static final int PHONE_CONTACT_NAME_COLUMN = 2;
        private static final int PHONE_CONTACT_ID_COLUMN = 3;
        private static final int PHONE_RAW_CONTACT_ID_COLUMN = 6;


        /**
         * Building the TaskStack starts its worker thread, so each CachedContacts owns one thread
         * that runs for the life of the process.
         */
        private final TaskStack mTaskQueue = new TaskStack();
        private final Context mContext;

        private CachedContacts(Context context) {
            mContext = context;
        }

        public void pushTask(Runnable r) {
            mTaskQueue.push(r);
        }

        public void clearTask() {
            mTaskQueue.clear();
        }

        /**
         * Missing data counts as the number for names and as 0 for ids. If both contacts are null,
         * the names match the number and both ids are 0, so the result is false. A change in name,
         * id or raw id, checked in that order, returns true.
         */
        private boolean contactChanged(Contact origContact, BaseContact newContact, String number) {
            String oldName = emptyIfNull(origContact == null ? number : origContact.getName());
            String newName = emptyIfNull(newContact != null ? newContact.getName() : number);
            if (!oldName.equals(newName)) {
                return true;
            }
            long oldId = origContact == null ? 0 : origContact.getId();
            long newId = newContact == null ? 0 : newContact.getId();
            if (oldId != newId) {
                return true;
            }
            long oldDataId = origContact == null ? 0 : origContact.getRawId();
            long newDataId = newContact == null ? 0 : newContact.getRawId();
            if (oldDataId != newDataId) {
                return true;
            }

            return false;
        }

        private void copyContact(Contact c, BaseContact entry) {
            c.baseContact = entry;
            if (c.mRecipientId != 0) {

            }
        }

        /**
         * Spaces are removed before the lookup. ContactsCache is tried first. If it finds nothing,
         * the favourites map is checked and a BaseContact is built holding only the number and
         * that name. Returns null when neither source has the number.
         */
        public BaseContact getContactInfo(String number) {
            number = number.replaceAll(" ", "");
            BaseContact result = null;
            result = ContactsCache.getInstance().searchContactByNumber(number);

            if (result == null) {
                String tmp = UsefulPhoneUtils.getFavoritenameandnumber().get(number);
                if (tmp != null) {
                    result = new BaseContact();
                    result.setNumber(number);
                    result.setName(tmp);
                }
            }
            return result;
        }

        public Contact getContact(String numberOrEmail) {
            Contact ret = get(numberOrEmail, true);
            if (ret.mNeedUpdated) {
            }
            return ret;
        }

        /**
         * Null and empty input both map to the key "". Callers that pass false get a Contact that
         * is never cached, so later invalidate calls will not refresh it.
         */
        public Contact get(String numberOrEmail, boolean bCanBlocking) {
            synchronized (this) {
                if (TextUtils.isEmpty(numberOrEmail)) {
                    numberOrEmail = "";
                }
                String key = numberOrEmail;
                Contact c = mContactsHash.get(key);

                if (c == null) {
                    c = new Contact(key, getContactInfo(numberOrEmail));
                    if (bCanBlocking) {
                        mContactsHash.put(key, c);
                    }
                }

                return c;
            }
        }

        /**
         * Pending tasks are dropped first so that stale refreshes don't pile up. The loop only
         * queues work; the lookups themselves run later on the worker thread, outside this lock.
         */
        void invalidate() {
            synchronized (this) {
                clearTask();
                Iterator<Contact> iter = mContactsHash.values().iterator();
                while(iter.hasNext()) {
                    final Contact contact = iter.next();
                    Runnable r = new Runnable () {
                        public void run () {
                            String number = contact.getNumber();
                            BaseContact entry = getContactInfo(number);
                            if (contactChanged(contact, entry, number)) {
                                // Takes the same monitor that the Contact getters use, so a reader
                                // never sees the swap halfway done.
                                synchronized (contact) {
                                    copyContact(contact, entry);
                                }
                                synchronized (sNotifyLock) {
                                    mNeedNotify = true;
                                }
                            }
                        }
                    };
                    pushTask(r);
                }
            }
        }

        public interface OnLocationContactChangedListener {
            public void onLocationContactChanged();
        }

        private static class TaskStack {
            private final ArrayList<Runnable> mThingsToLoad;

            /**
             * Reads and clears the flag together, so a change reported during the onUpdate calls
             * is kept for the next round rather than lost.
             */
            private void notifyUpdate() {
                Boolean bNeedNotify;
                synchronized (sNotifyLock) {
                    bNeedNotify = mNeedNotify;
                    mNeedNotify = false;
                }

                if (bNeedNotify) {
                    synchronized (mListeners) {
                        // Iterates over a copy, so a listener that adds or removes listeners from
                        // inside onUpdate doesn't change the set being looped over.
                        HashSet<UpdateListener> iterator = (HashSet<UpdateListener>)mListeners.clone();
                        for (UpdateListener l : iterator) {
                            l.onUpdate();
                        }
                    }
                }
            }

            /**
             * Counts tasks run since the last notification. It runs up to 501 tasks before
             * notifying, and notifies at once when it finds the queue empty after running at least
             * one.
             */
            Thread mWorkerThread = new Thread(new Runnable () {
                int iCount = 0;

                public void run () {
                    while (true) {
                        Runnable r = null;
                        synchronized (mThingsToLoad) {
                            // Sleeps only when the queue is empty and nothing has run since the
                            // last notification; otherwise it keeps going without waiting.
                            if (mThingsToLoad.size() > 0 || iCount > 0) {

                            } else try {
                                // An interrupt is ignored. The loop then sees no task, forces a
                                // notification and goes back to waiting.
                                mThingsToLoad.wait();
                            } catch (java.lang.InterruptedException ex) {

                            }

                            if (mThingsToLoad.size() > 0) {
                                // Removes from the front, so tasks run in the order they were
                                // pushed.
                                r = mThingsToLoad.remove(0);
                            }
                        }
                        if (r != null) {
                            iCount++;
                            r.run();
                        } else {
                            // Pushes the count past the threshold so that notifyUpdate runs right
                            // after the queue drains.
                            iCount = 501;
                        }

                        // notify listeners after a batch of tasks or when the queue runs empty
                        if (iCount > 500) {
                            iCount = 0;
                            notifyUpdate();
                        }
                    }
                }
            });

            public TaskStack() {
                mThingsToLoad = new ArrayList<Runnable>();
                // The thread object is built by the field initializer before this body runs, but
                // it is started only after the list is assigned, because run uses mThingsToLoad.
                mWorkerThread.start();

            }

            public void push(Runnable r) {
                synchronized (mThingsToLoad) {
                    mThingsToLoad.add(r);

                    // Wakes the worker if it is blocked in wait.
                    mThingsToLoad.notify();
                }
            }

            public void clear() {
                synchronized (mThingsToLoad) {
                    mThingsToLoad.clear();

                    // The wakeup makes the worker find no task and send any notification still
                    // pending.
                    mThingsToLoad.notify();
                }
            }
        }
    }

    public long getId() {
        synchronized (this) {
            // Synchronizes on this Contact, the monitor a refresh task holds while it replaces
            // baseContact.
            return baseContact == null ? 0 : baseContact.getId();
        }
    }

    public long getRawId() {
        synchronized (this) {
            return baseContact == null ? 0 : baseContact.getRawId();
        }
    }

    public void setRecipientId(long id) {
        synchronized (this) {
            mRecipientId = id;
            if (mRecipientId != 0 && isLocalContact()) {


            }
        }
    }


    public String getNumber() {
        synchronized (this) {
            return mNumber;
        }
    }

    public void setNumber(String number) {
        synchronized (this) {
            mNumber = number;
        }
    }

    /**
     * Falls back to the number when there is no BaseContact or its name is empty, so for a number
     * that was set this never returns an empty name.
     */
    public String getName() {
        synchronized (this) {

            String tmp;
            {
                if (baseContact == null) {
                    tmp = mNumber;
                }
                else {
                    tmp = baseContact.getName();

                    if (TextUtils.isEmpty(tmp)) {
                        tmp = mNumber;
                    }
                }

            }
            return tmp;
        }
    }

    /**
     * Like getName, but returns "" instead of the number, which lets callers tell whether a real
     * name exists.
     */
    public String getNameJust() {
        synchronized (this) {
            String tmp;
            {
                if (baseContact == null) {
                    tmp = "";
                }
                else {
                    tmp = baseContact.getName();
                    if (TextUtils.isEmpty(tmp)) {
                        tmp = "";
                    }
                }
            }
            return tmp;
        }
    }

    public static void clearListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    public static void addListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.add(l);
        }
    }

    public static void removeListener(UpdateListener l) {
        synchronized (mListeners) {
            mListeners.remove(l);
        }
    }

    private static void init(Context context) {
        sContactCache = new CachedContacts(context);

    }
}
