/*
 * Keeps an in-memory copy of the device contacts for fast listing and phone-number lookup. A
 * single shared instance is built by init, which loads the data and registers with the
 * ContactsObserver. cacheData rebuilds everything off to the side and then swaps it in. That
 * rebuilt state is the full contact list, a list of starred entries, and two number-to-contact
 * maps (exact number and min-match form). Two locks split the shared state: the mContactListCache
 * monitor guards both lists, and the mContactsHash monitor guards both maps. Callers get copies of
 * the lists, so later changes to the cache do not reach lists they already hold.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.os.SystemClock;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.observer.ContactsObserver;
import com.chinamobile.contacts.im.utils.ContactsSP;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.PhoneNumUtilsEx;
import com.chinamobile.icloud.im.sync.model.PhoneKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Cache of SimpleContact lists and number indexes, kept current through the CacheLoader refresh
 * and notify cycle.
 */
public class ContactsCache extends CacheLoader<ArrayList<?>>
{
    private static final String TAG = ContactsCache.class.getSimpleName();
    
    private static final boolean DEBUG = true;
    
    private static ContactsCache mContactsCache;
    
    /**
     * Full contact list. Its monitor also guards mStarredContactListCache, so the two lists are
     * always read and written together.
     */
    private final ContactList mContactListCache;
    
    private final ContactList mStarredContactListCache;
    
    /**
     * True while cacheData is rebuilding and before the first load finishes; callers can poll
     * isUnLoaded to tell whether the lists are ready.
     */
    private boolean isUnLoaded = true;
    
    /**
     * Maps the number exactly as stored to its contact. Its monitor also guards
     * mContactsHashMinMatch.
     */
    private HashMap<String, SimpleContact> mContactsHash = new HashMap<String, SimpleContact>();
    
    /**
     * Maps the min-match form of each number, from PhoneNumUtilsEx.getMinMatchNumber, to its
     * contact. searchContactByNumber falls back to it when the exact key misses.
     */
    private HashMap<String, SimpleContact> mContactsHashMinMatch = new HashMap<String, SimpleContact>();
    
    private ContactsCache(Context context)
    {
        mContactListCache = new ContactList();
        mStarredContactListCache = new ContactList();
        mContext = context;
        // Loads the cache right away, so the instance holds data as soon as init returns.
        refresh();
    }
    
    /**
     * The ContactsObserver must already exist. Otherwise this throws after the instance has been
     * assigned, and the observer registration is skipped.
     */
    public static void init(Context context)
    {
        if (mContactsCache == null)
        {
            mContactsCache = new ContactsCache(context);
            ContactsObserver observer = ContactsObserver.getObserver();
            if (observer == null)
            {
                throw new NullPointerException(
                        "Are you init Contacts Observer in App ?");
            }
            registerObserver(observer, mContactsCache);
        }
    }
    
    public static ContactsCache getInstance()
    {
        if (mContactsCache == null)
        {
            init(App.getAppContext());
        }
        return mContactsCache;
    }
    
    /**
     * Indexes every number of the contact in both maps. If two contacts share a number, whichever
     * was added first keeps the key and later ones are ignored.
     */
    private void addSimpleContactToHashMap(SimpleContact c,
            HashMap<String, SimpleContact> contactsHash,
            HashMap<String, SimpleContact> contactsHashMinMatch)
    {
        // 添加到哈希
        List<PhoneKind> addressList = c.getAddressList();
        for (PhoneKind pk : addressList)
        {
            String strDigits = pk.getNumber();
            SimpleContact contact = contactsHash.get(strDigits);
            if (contact == null)
            {
                contactsHash.put(strDigits, c);
            }
            strDigits = PhoneNumUtilsEx.getMinMatchNumber(pk.getNumber());
            SimpleContact contactMinMatch = contactsHashMinMatch.get(strDigits);
            if (contactMinMatch == null)
            {
                contactsHashMinMatch.put(strDigits, c);
            }
        }
    }
    
    /**
     * Rebuilds the lists and maps from ContactAccessor.
     */
    @Override
    public void cacheData()
    {
        if (DEBUG)
        {
            LogUtils.e(TAG, "start refresh contacts cache data!");
        }
        isUnLoaded = true;
        long all = SystemClock.uptimeMillis();
        Hashtable<Integer, SimpleContact> contactHashtable = ContactAccessor
                .getInstance().loadContactList();
        // 过滤联系人账号
        long startTime = SystemClock.uptimeMillis();
        Iterator<SimpleContact> it = contactHashtable.values().iterator();
        boolean isDisplayEmptyNumber = ContactsSP.isDisplayEmptyNumber(mContext);
        // Builds into local collections first and swaps them in under the locks afterwards, so
        // readers never see a half-built cache.
        HashMap<String, SimpleContact> contactsHash = new HashMap<String, SimpleContact>();
        HashMap<String, SimpleContact> contactsHashMinMatch = new HashMap<String, SimpleContact>();
        ContactList contactList = new ContactList();
        while (it.hasNext())
        {
            SimpleContact c = it.next();
            boolean isHasNumber = c.isHasAddress();
            // Always true, so only the display setting and whether the contact has a number decide
            // what is kept. With the setting on, every contact is kept. With it off, only contacts
            // that have at least one number are kept.
            boolean isTypeNormal = true;
            if (isDisplayEmptyNumber && isTypeNormal)
            {
                contactList.add(c);
                addSimpleContactToHashMap(c, contactsHash, contactsHashMinMatch);
            } else
            {
                // 不显示没有号码的联系人时，只保留有号码的联系人
                if (!isDisplayEmptyNumber && isTypeNormal && isHasNumber)
                {
                    contactList.add(c);
                    addSimpleContactToHashMap(c, contactsHash,
                            contactsHashMinMatch);
                }
            }
        }
        long timeAccount = SystemClock.uptimeMillis() - startTime;
        LogUtils.e(TAG, "contacts account filter time: " + timeAccount + " ms");
        
        startTime = SystemClock.uptimeMillis();
        synchronized (mContactListCache)
        {
            // Sorting and the starred list are derived inside the same lock, so readers see the
            // full and starred lists in a matching state.
            mContactListCache.clear();
            mContactListCache.addAll(contactList);
            contactList.clear();
            mContactListCache.sortAndCreateCache();
            mStarredContactListCache.clear();
            ContactList starredContactList = mContactListCache
                    .getStarredContactList();
            mStarredContactListCache.addAll(starredContactList);
        }
        synchronized (mContactsHash)
        {
            mContactsHash.clear();
            mContactsHash.putAll(contactsHash);
            contactsHash.clear();
            // Both maps are replaced under the one mContactsHash lock, so a lookup sees both old
            // maps or both new ones.
            mContactsHashMinMatch.clear();
            mContactsHashMinMatch.putAll(contactsHashMinMatch);
            contactsHashMinMatch.clear();
        }
        long timeSort = SystemClock.uptimeMillis() - startTime;
        LogUtils.e(TAG, "contact list sort time: " + timeSort + " ms");
        
        if (DEBUG)
        {
            LogUtils.e(TAG, "contacts cache size:" + contactHashtable.size());
            LogUtils.e(TAG,
                    "load contact list all time: "
                            + (SystemClock.uptimeMillis() - all) + " ms");
        }
        
        isUnLoaded = false;
    }
    
    /**
     * Returns a copy made under the lock, so the caller can iterate it while the cache is rebuilt.
     */
    public ContactList getContactList()
    {
        ContactList contactList = new ContactList();
        synchronized (mContactListCache)
        {
            contactList.CopyFromContactList(mContactListCache);
        }
        return contactList;
    }
    
    /**
     * Tries the exact number first. If that misses, it reduces the number to its min-match form
     * and looks it up in the second map. Returns null when neither map holds the number.
     */
    public SimpleContact searchContactByNumber(String number)
    {
        SimpleContact c = null;
        synchronized (mContactsHash)
        {
            c = mContactsHash.get(number);
        }
        if (c == null)
        {
            String strDigits = PhoneNumUtilsEx.getMinMatchNumber(number);
            synchronized (mContactsHash)
            {
                c = mContactsHashMinMatch.get(strDigits);
            }
        }
        return c;
    }
    
    /**
     * Adds one contact to the live cache without a full reload, then notifies listeners.
     */
    public void addSimpleContact(SimpleContact contact)
    {
        if (DEBUG)
        {
            LogUtils.d(
                    TAG,
                    "add contact into cache : " + contact.getNumber() + ","
                            + contact.getName());
        }
        
        nextRefresh(false);
        
        synchronized (mContactListCache)
        {
            mContactListCache.addContact(contact);
            // A starred contact (starred == 1) gets a separate copy in the starred list, with
            // contact type 2, but only if no starred entry with the same raw id is there yet.
            if(contact.getStarred() == 1 && mStarredContactListCache.getByRawId((int)contact.getRawId()) == null)
            {
                SimpleContact tempSimpleContact = new SimpleContact();
                tempSimpleContact.fill(contact);
                tempSimpleContact.setContactType(2);
                mStarredContactListCache.add(tempSimpleContact);
            }
        }
        synchronized (mContactsHash)
        {
            addSimpleContactToHashMap(contact, mContactsHash,
                    mContactsHashMinMatch);
        }
        notifyListener(true);
    }
    
    /**
     * 从缓存中删除指定联系人
     * 
     * @param rawIds
     *            联系人id列表
     */
    public void deleteContacts(List<Integer> rawIds)
    {
        nextRefresh(false);
        
        synchronized (mContactListCache)
        {
            mContactListCache.deleteContacts(rawIds);
            mStarredContactListCache.deleteContacts(rawIds);
        }
        notifyListener(true);
        forceRefresh();
    }
    
    @Override
    public ArrayList<?> getDataList()
    {
        final ContactList contactList = new ContactList();
        synchronized (mContactListCache)
        {
            contactList.CopyFromContactList(mContactListCache);
        }
        return contactList;
    }
    
    @Override
    public void clearCache()
    {
        synchronized (mContactListCache)
        {
            mContactListCache.clear();
            mStarredContactListCache.clear();
        }
    }

    /**
     * Read under the list lock, because cacheData and updateStarredContactList clear and refill
     * the starred list.
     */
    public int getStarredContactListSize()
    {
        synchronized (mContactListCache)
        {
            return mStarredContactListCache.size();
        }
    }
    
    /**
     * Starred entries come first, followed by the whole list. A starred contact therefore appears
     * twice: once as its type-2 copy and once in the full list.
     */
    public ContactList getGoodContactList()
    {
        final ContactList goodContactList = new ContactList();
        synchronized (mContactListCache)
        {
            goodContactList.addAll(mStarredContactListCache);
            goodContactList.addAll(mContactListCache);
        }
        return goodContactList;
    }

    public boolean isUnLoaded() {
        return isUnLoaded;
    }
    
    /**
     * getContactList takes the same monitor again, which Java allows on the same thread. The
     * starred list is then rebuilt from a fresh copy of the full list.
     */
    public void updateStarredContactList(){
        synchronized (mContactListCache)
        {
            mStarredContactListCache.clear();
            mStarredContactListCache.addAll(getContactList().getStarredContactList());
        }
    }
    	
}
