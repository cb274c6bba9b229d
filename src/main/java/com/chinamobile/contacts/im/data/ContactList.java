/*
 * Keeps an ordered list of contacts together with two position caches. One maps the upper-cased
 * PinYin index key to the position where that key's group starts; the other maps raw contact id to
 * position. Only createCache rebuilds the caches, and addContact, deleteContacts and
 * sortAndCreateCache call it, so direct ArrayList edits leave the caches stale. getByRawId falls
 * back to a linear scan whenever the raw-id cache size differs from the list size. Filter methods
 * return new lists that share the same contact objects, except the starred list, which holds
 * copies.
 */
package com.chinamobile.contacts.im.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.chinamobile.contacts.im.bean.SimpleContact;
import com.chinamobile.contacts.im.utils.PhoneNumUtilsEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactList extends ArrayList<SimpleContact> {
	
	/**
	 * Maps each upper-cased index key to the position of the first contact in that key's group;
	 * only type 0 contacts are recorded.
	 */
	private final Map<String, Integer> mIndexCache = new HashMap<String, Integer>();
	/**
	 * Maps raw id to list position; it holds only until the list is next changed without
	 * createCache.
	 */
	private final Map<Integer, Integer> mRawIdPositionCache = new HashMap<Integer, Integer>();
	private final boolean DEBUG = false;
	private static String TAG = "ContactList";
	private ContactAccessor mAccessor;

	private static final long serialVersionUID = 1L;

	public ContactList() {
		super();
		mAccessor = ContactAccessor.getInstance();
	}

	/**
	 * Shares the other list's contact objects and copies both caches; the cached positions stay
	 * valid because the element order is the same.
	 */
	public void CopyFromContactList(ContactList list) {
		this.clear();
		this.addAll(list);
		mIndexCache.clear();
		mIndexCache.putAll(list.mIndexCache);
		mRawIdPositionCache.clear();
		mRawIdPositionCache.putAll(list.mRawIdPositionCache);
	}

	/**
	 * Walks the list once, comparing each contact's index key with the previous contact's. For
	 * keys a, A, B the show flags become true, false, true and mIndexCache becomes {A=0, B=2}. The
	 * previous contact advances for every type, so a key group started by a contact whose type is
	 * not 0 gets no index entry. When a key's groups are not adjacent, the last group's position
	 * wins.
	 */
	public void createCache()
	{
		clearContactIndexKey();
		mRawIdPositionCache.clear();
		mIndexCache.clear();
		SimpleContact contact = null;
		for(int i=0; i<size(); i++)
		{
			// only normal contacts (type 0) get an index key position
			if(isShowIndexKey(this.get(i), contact)) {
				if (this.get(i).getContactType() == 0)
					mIndexCache.put(this.get(i).getPinyin().getIndexKey().toUpperCase(), i);
			}
			contact = this.get(i);
			mRawIdPositionCache.put((int)this.get(i).getRawId(), i);
		}		
	}
	
	/**
	 * Sets and returns the show flag: true for the first contact, or when its index key differs
	 * from the previous contact's, ignoring case.
	 */
	private boolean isShowIndexKey(SimpleContact contact, SimpleContact lastPeople) {
		boolean mIsShow = false;
		if(lastPeople == null) {
			contact.setShowIndexKey(true);
			mIsShow = true;
		}
		else {
			if(!contact.getPinyin().getIndexKey().equalsIgnoreCase(
					lastPeople.getPinyin().getIndexKey())) {
				contact.setShowIndexKey(true);
				mIsShow = true;
			} else {
				contact.setShowIndexKey(false);
				mIsShow = false;
			}
		}
		return mIsShow;
	}

	/**
	 * 照电话号码查询
	 * @param number
	 * @return
	 */
	public ContactList searchContactByNumber(String number)
	{
		// Returns contacts having any address that PhoneNumUtilsEx.compare matches with number,
		// each at most once because of the break. An empty number gives an empty list, and an
		// exception returns whatever was collected so far.
		ContactList result = new ContactList();
		try {
			if(!TextUtils.isEmpty(number))
			{
				for(int i=0; i<size(); i++)
				{
					SimpleContact contact = this.get(i);
					if(contact != null)
					{
						int maxAddr = contact.getAddressCount();
						for(int k = 0; k<maxAddr; k++)
						{
							String tempnum = contact.getAddress(k).getValue();
							if(PhoneNumUtilsEx.compare(tempnum,number))
							{
								result.add(contact);
								break;
							}
						}
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Calls getByRawIdFast directly, so the result depends on mRawIdPositionCache matching the
	 * current list. Unknown ids are skipped, and a null list yields an empty list with no caches
	 * built.
	 */
	public ContactList searchContactByRawId(List<Integer> rawIdList)
	{
		long time=SystemClock.uptimeMillis();
		ContactList list = new ContactList();
		if(rawIdList!=null)
		{
			for(int i=0;i<rawIdList.size();i++)
			{
				SimpleContact contact = getByRawIdFast(rawIdList.get(i));
				if(contact!=null)
				{
					list.add(contact);
				}
			}
			list.sortAndCreateCache();
		}
		time=SystemClock.uptimeMillis()-time;
		return list;
	}
	
	public void clearContactIndexKey() {
		for(int i=0; i<size(); i++)
		{
			this.get(i).setShowIndexKey(false);
		}
	}

	public void sortAndCreateCache()
	{
		long time=SystemClock.uptimeMillis();
		sort();
		createCache();
		time=SystemClock.uptimeMillis()-time;
	}
	
	/**
	 * In this class the body is empty, so sortAndCreateCache keeps the current order and only
	 * rebuilds the caches.
	 */
	public void sort() {
	}

	/**
	 * Returns null when the cache is empty or the key is absent; keys are stored upper-cased, so a
	 * lower-case key finds nothing.
	 */
	public Integer getIndexPosition(String key) {
		if(!mIndexCache.isEmpty())
			return mIndexCache.get(key);
		else
			return null;
	}

	/**
	 * A contact with an existing raw id updates that entry in place through fill instead of being
	 * added twice; every call rebuilds both caches over the whole list.
	 */
	public void addContact(SimpleContact contact)
	{
		if(contact!=null)
		{
			SimpleContact st = getByRawId((int)contact.getRawId());
			if(st==null)
			{
				this.add(contact);
			}
			else
			{
				st.fill(contact);
			}
			sortAndCreateCache();
		}
	}
	
	/**
	 * After the first removal the list is shorter than the raw-id cache, so later lookups take
	 * getByRawId's linear scan instead of stale positions; rawIdList must be non-null.
	 */
	protected void deleteContacts(List<Integer> rawIdList)
	{
		for(int i=0;i<rawIdList.size();i++)
		{
			SimpleContact contact = getByRawId(rawIdList.get(i));
			if(contact!=null)
			{
				this.remove(contact);
			}
		}
		createCache();
	}

	/**
	 * A linear scan that returns the first contact with this contact id; several entries may share
	 * the same contact id.
	 */
	public SimpleContact getById(int id) {
		for (SimpleContact people : this) {
			if (people.getId() == id) {
				return people;
			}
		}
		return null;
	}

	public SimpleContact getByRawId(int id) {
		// The fast path runs only when the cache is non-empty and has as many entries as the list
		// has elements.
		if(mRawIdPositionCache==null||mRawIdPositionCache.isEmpty()||mRawIdPositionCache.size()!=size())
		{
			SimpleContact searchContact = null;
			for (SimpleContact contact : this) {
				if (contact.getRawId() == id) {
					searchContact = contact;
					break;
				}
			}
			return searchContact;
		}
		else
		{
			return getByRawIdFast(id);
		}
	}
	
	private SimpleContact getByRawIdFast(int id)
	{
		Integer position = mRawIdPositionCache.get(id);
		SimpleContact contact = null;
		// A position at or beyond the current size yields null instead of an index error.
		if(position!=null&&position.intValue()<size())
		{
			try {
				contact = this.get(position.intValue());
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		return contact;
	}
	
	/**
	 * 根据传入的账号集合查找联系人
	 * @param accountTypes
	 * @return
	 */
	public ContactList getByAccountTypes(Set<String> accountTypes){
		ContactList result = new ContactList();
		
		// A null set throws with its own message. Because a Set holds distinct strings, each
		// contact matches at most one entry and is added at most once.
		if(accountTypes == null){
			throw new NullPointerException("accountTypes is null !");
		}
		SimpleContact contact;
		String accountType;
		Iterator<String> iteartor;
		for(int i = 0; i < this.size(); i++){
			contact = this.get(i);
			iteartor = accountTypes.iterator();
			while(iteartor.hasNext()){
				accountType = iteartor.next();
				if(!TextUtils.isEmpty(accountType)
						&& contact != null 
						&& contact.getAccountType() != null 
						&& contact.getAccountType().equals(accountType)){
					result.add(contact);
				}
			}
		}
		return result;
	}
	
	public ArrayList<Integer> getAllRawId(){
		ArrayList<Integer> idList = new ArrayList<Integer>();
		for(SimpleContact contact : this){
			idList.add((int)contact.getRawId());
		}
		
		return idList;
	}
	
	/**
	 *  获取收藏联系人组（普通收藏类型）列表
	 * @return
	 */
	public ContactList getStarredContactList()
	{
		// Copies each starred contact into a new object of contact type 2. The result list has no
		// cache yet, so the raw-id duplicate check is a linear scan.
		ContactList temp = new ContactList();
		SimpleContact stcontact = null;
		for(int i=0; i<size(); i++)
		{
			SimpleContact contact = this.get(i);
			if(contact.getStarred()==1) {
				if(temp.getByRawId((int)contact.getRawId())==null) {
					stcontact = new SimpleContact();
					stcontact.fill(contact);
					stcontact.setContactType(2);
					temp.add(stcontact);
				}
			}	
		}
		return temp;
	}
	
	public ContactList getNormalList() {
		
		// Shares the type 0 contact objects themselves and builds no caches for the result.
		ContactList temp = new ContactList();
		for(int i=0; i<size(); i++)
		{
			SimpleContact contact = this.get(i);
			if (contact.getContactType() == 0)
				temp.add(contact);
		}
		return temp;
	}

}
