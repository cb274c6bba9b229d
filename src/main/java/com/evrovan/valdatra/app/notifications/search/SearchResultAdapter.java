/*
 * Feeds a ListView of search results: local rows, which are matched contacts followed by matched
 * apps, and then remote suggestion strings. getCount and getItem map a flat position onto those
 * lists. They insert an Integer marker for a "more" row when more than two local results are
 * collapsed, and another for a separator row when local and remote results both exist. getView
 * hands each item to createView, which reuses or inflates a row by comparing the item's class with
 * the recycled view's tag, fills it, and wires click handlers that open the app, the contact, the
 * dialer, SMS or the search screen. Callers replace the lists and then call notifyDataSetChanged
 * themselves.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.local.ApkMatchData;
import com.evrovan.valdatra.app.search.main.SearchActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.framework.bigram.ContactMatchData;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	/**
	 * Marker values that getItem returns boxed as Integers; createView tells marker rows from data
	 * rows by the Integer class and picks the layout by the value.
	 */
	private static final int VIEW_TYPE_SEP = 1;
	private static final int VIEW_TYPE_MORE = 2;
	
	private PackageManager mPackageManager;
	
	/**
	 * The add methods swap in the caller's list object instead of copying it, so clearLocal and
	 * clearRemote empty whatever list was last handed in.
	 */
	private List<Object> mLocalApkData = new ArrayList<Object>();
	private List<Object> mLocalContactData = new ArrayList<Object>();
	private List<String> mRemoteData = new ArrayList<String>();
	/**
	 * While false and more than two local results exist, only two local rows plus the "more" row
	 * are shown; the "more" row's click sets it, and collapseLocal resets it on each new query.
	 */
	private boolean mExpandAllLocal;
	
	private Context mContext;
	
	public SearchResultAdapter(Context context){
		mContext = context;
		mPackageManager = mContext.getPackageManager();
	}
	
	public void collapseLocal(){
		mExpandAllLocal = false;
	}
	
	/**
	 * True when more than two local results exist, which is when the collapsed layout needs a
	 * "more" row.
	 */
	private boolean canExandAllLocal() {
		return mLocalApkData.size() + mLocalContactData.size() > 2;
	}
	
	/**
	 * The separator only appears between a non-empty local group and a non-empty remote group.
	 */
	private boolean shouldShowSepLine() {
		return (getLocalCount() != 0 && mRemoteData.size() != 0);
	}
	
	public void clearLocal(){
		mLocalApkData.clear();
		mLocalContactData.clear();
	}
	
	public void clearRemote(){
		mRemoteData.clear();
	}
	
	/**
	 * Replaces the contact list with the given one; nothing is appended.
	 */
	public void addLocalContact(List<Object> data) {
		mLocalContactData = data;
	}
	
	public void addLocalApk(List<Object> data) {
		mLocalApkData = data;
	}
	
	public void addRemote(List<String> data){
		mRemoteData = data;
	}
	
	private int getLocalCount() {
		return mLocalApkData.size() + mLocalContactData.size();
	}
	
	@Override
	public int getCount() {
		// Example: collapsed, with 2 contacts, 3 apps and 4 remote hints, gives 3 rows (two local
		// plus "more"), plus 1 separator, plus 4, which is 8.
		int count = 0;
		if (canExandAllLocal()) {
			if (mExpandAllLocal) {
				count += getLocalCount();
			} else {
				if (getLocalCount() > 2)
					count += 3;
				else
					count += getLocalCount();
			}
		} else {
			count += getLocalCount();
		}
		
		if (shouldShowSepLine())
			++count;
		
		count += mRemoteData.size();
		return count;
	}

	@Override
	public Object getItem(int pos) {
		Object obj;
		// Expanded order: all contacts, then all apps, then the separator at index getLocalCount()
		// if present, then remote entries shifted by one when the separator exists.
		if (mExpandAllLocal) {
			if (pos < mLocalContactData.size())
				obj = mLocalContactData.get(pos);
			else if (pos < getLocalCount())
				obj = mLocalApkData.get(pos -  mLocalContactData.size());
			else if (shouldShowSepLine())
				obj = (pos == getLocalCount()) ? VIEW_TYPE_SEP : mRemoteData.get(pos - 1 - getLocalCount());
			else
				obj = mRemoteData.get(pos - getLocalCount());
		} else if (canExandAllLocal()) {
			// Collapsed with more than two local results: rows 0 and 1 are local, row 2 is the
			// "more" marker, and row 3 is the separator when remote hints exist. Remote rows
			// follow, so position 5 maps to remote index 5-1-3 = 2 with a separator and to 5-1-2 =
			// 3 without one.
			if (pos < 2) {
				// the first two local rows: contacts first, then apks
				int contact_cnt = mLocalContactData.size();
				
				// With fewer than two contacts the remaining top slot comes from the app list; for
				// example, one contact and three apps puts the contact at 0 and apps[0] at 1.
				if (contact_cnt < 2) {
					if (pos < contact_cnt)
						obj = mLocalContactData.get(pos);
					else
						obj = mLocalApkData.get(pos - contact_cnt);
				} else {
					obj = mLocalContactData.get(pos);
				}
			}
			else if (pos == 2)
				obj = VIEW_TYPE_MORE;
			else
				obj = (pos == 3 && shouldShowSepLine()) ? VIEW_TYPE_SEP : mRemoteData.get(pos - 1 - (shouldShowSepLine() ? 3 : 2));
		} else {
			// Two or fewer local results, all shown; the row at getLocalCount() is the separator
			// only when remote hints exist, otherwise it is the first remote hint.
			if (pos < getLocalCount())
				obj = (pos < mLocalContactData.size()) ? mLocalContactData.get(pos) : mLocalApkData.get(pos - mLocalContactData.size());
			else if (pos == getLocalCount())
				obj = shouldShowSepLine() ? VIEW_TYPE_SEP : mRemoteData.get(pos - getLocalCount());
			else
				obj = mRemoteData.get(pos - getLocalCount() - (shouldShowSepLine() ? 1 : 0));
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}
	
	/**
	 * Tapping the "more" row expands the local group, and notifyDataSetChanged makes the list
	 * query getCount and getItem again under the expanded layout.
	 */
	private void initMoreItem(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mExpandAllLocal = true;
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The click handler reads the word from the view's tag, which createView sets right after this
	 * call, so a recycled row searches the word it currently shows.
	 */
	private void initRemoteItem(int viewId,View item,String key){
		initTextView(viewId, item, key);
		
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				
				if(tag instanceof String){
					String search = (String) tag;
					
					// An empty tag neither counts a ping nor starts a search.
					if(!TextUtils.isEmpty(search)){
						PingbackService.getInst().increamentPingBackCount("AKP");
						startSearch(search);
					}
				}
			}
		});
		
	}
	
	/**
	 * Same search-screen extras as the activity's own search, but without location extras and
	 * without the new-task flag.
	 */
	private void startSearch(String key){
		Intent intent = new Intent(mContext, SearchActivity.class);
		intent.putExtra("short_cut_click_action", "3");
		intent.putExtra("short_cut_search_word", key);
		mContext.startActivity(intent);
	}
	
	private View createView(Object obj,View old,ViewGroup parent){
		// Rows are recycled by comparing the class of the new item with the class of the old
		// view's tag; each data branch below tags its view with the bound item so the next call
		// can compare.
		Object oldTag = (old == null) ? null : old.getTag();
		boolean isSameType = (obj != null && oldTag != null && obj.getClass().getName()
				.equals(oldTag.getClass().getName()));
		
		View v = null;
		if (isSameType) {
			if (obj instanceof Integer) {
				Integer newType = ((Integer) obj);
				Integer oldType = ((Integer) oldTag);
				
				// Both markers are Integers, so the same class is not enough; a different marker
				// value needs the other layout inflated.
				if (newType != oldType) {
					v = LayoutInflater.from(mContext).inflate((newType == VIEW_TYPE_MORE) ?
							R.layout.valdatra_search_notification_result_more_item : R.layout.valdatra_search_notification_result_sep_item, null);
					
					if (newType == VIEW_TYPE_MORE)
						initMoreItem(v);
					
					v.setTag(newType);
				} else {
					v = old;
				}
			}
		} else {
			// A marker arriving on a view of another kind always gets a freshly inflated layout.
			if (obj instanceof Integer) {
				Integer newType = ((Integer) obj);
				
				v = LayoutInflater.from(mContext).inflate((newType == VIEW_TYPE_MORE) ?
						R.layout.valdatra_search_notification_result_more_item : R.layout.valdatra_search_notification_result_sep_item, null);
				
				if (newType == VIEW_TYPE_MORE)
					initMoreItem(v);
			}
		}
		
		if(obj instanceof String){
			String key = (String) obj;
			
			if (isSameType)
				v = old;
			else
				v = LayoutInflater.from(mContext).inflate(
						R.layout.valdatra_search_notification_result_item_remote, null);
			
			initRemoteItem(R.id.search_title_remote, v, key);
			v.setTag(key);
		}else if(obj instanceof ApkMatchData){
			// App and contact rows share one layout, so an old row of either kind can be rebound
			// here.
			if (isSameType || oldTag instanceof ContactMatchData)
				v = old;
			else
				v = LayoutInflater.from(mContext).inflate(
						R.layout.valdatra_search_notification_result_item_local, null);
			
			ApkMatchData amd = (ApkMatchData) obj;
			ActivityInfo info = amd.getApkInfo().activityInfo;
			final String pkg = info.packageName;
			
			Drawable icon = null;
			
			// getApplicationIcon throws when the package cannot be found; the row then falls back
			// to the default head image.
			try {
				icon = mPackageManager.getApplicationIcon(pkg);
			} catch (Exception e) {}
			
			if(icon != null){
				v.findViewById(R.id.item_icon).setBackgroundDrawable(icon);
			}else{
				v.findViewById(R.id.item_icon).setBackgroundResource(R.drawable.valdatra_search_notification_head);
			}
			
			initTextView(R.id.search_title, v, info.loadLabel(mPackageManager));
			initTextView(R.id.search_desc, v, "应用程序");
			// An old app row already has the call/SMS group hidden; a contact row or a fresh
			// layout may show it, so it is hidden here.
			if (!isSameType)
				v.findViewById(R.id.search_call_sms).setVisibility(View.GONE);
			
			final ActivityInfo apkInfo = info;
			
			// The listener is replaced on every bind, overriding whatever an earlier contact or
			// app binding left on the shared view; the launch targets an explicit component built
			// from package and activity name, and failures are only printed.
			v.findViewById(R.id.search_item_whole).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKO");
						Intent i = new Intent();
						i.setPackage(pkg);
						i.setComponent(new ComponentName(pkg, apkInfo.name));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			v.setTag(obj);
		}else if(obj instanceof ContactMatchData){
			if (isSameType || oldTag instanceof ApkMatchData)
				v = old;
			else
				v = LayoutInflater.from(mContext).inflate(
						R.layout.valdatra_search_notification_result_item_local, null);
			
			// A view that was an app row may still show that app's icon, so it is reset to the
			// head image; a same-type contact row already shows it.
			if (!isSameType)
				v.findViewById(R.id.item_icon).setBackgroundResource(R.drawable.valdatra_search_notification_head);
			
			ContactMatchData cmd = (ContactMatchData) obj;
			ContactInfo ci = cmd.getContactInfo();
			
			initTextView(R.id.search_title, v, ci.getName());
			
			StringBuilder sb = new StringBuilder();
			List<String> list = ci.getNumbers();
			// Match type 1 uses the number index recorded for a name match; any other type uses
			// the matched number's index. With numbers [a, b], index 1 shows b and index 2 leaves
			// the description empty, as does a null list.
			int index = (cmd.getMatchType() == 1)
					? cmd.getNameMatchedNumberIndex() : cmd.getNumberMatchIndex();
			
			if (list != null && index < list.size())
				sb.append(list.get(index));
			
			initTextView(R.id.search_desc, v,sb.toString());
			
			// Replaces the whole-row listener with one that opens this contact.
			initContacts(v, ci.getContactId());
			// With an empty number, the call/SMS buttons are hidden.
			initCallAndSms(v, sb.toString());
			v.setTag(obj);
		}
		
		return v;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		
		return createView(obj, convertView, parent);
	}

	/**
	 * The id must exist inside parent, since the found view is cast and used directly.
	 */
	private View initTextView(int id,View parent,CharSequence text){
		TextView tv = (TextView) parent.findViewById(id);
		tv.setText(text);
		return tv;
	}
	
	/**
	 * Opens the contact by id through the contacts provider URI with ACTION_VIEW in a new task; a
	 * failed launch is printed and otherwise ignored.
	 */
	private void initContacts(View parent,final int contactId){
		initOnclick(R.id.search_item_whole, parent, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					PingbackService.getInst().increamentPingBackCount("AKL");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("content://com.android.contacts/contacts/" + contactId));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Both buttons use the trimmed number; ACTION_CALL dials directly and needs the call
	 * permission, so a refused launch is caught and printed like any other failure.
	 */
	private void initCallAndSms(View parent,final String tel){
		
		if(!TextUtils.isEmpty(tel)){
			parent.findViewById(R.id.search_call_sms).setVisibility(View.VISIBLE);
			
			initOnclick(R.id.search_call, parent, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKN");
						Uri uri = Uri.parse("tel:"+ tel.trim());
						Intent i = new Intent(Intent.ACTION_CALL,uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			
			initOnclick(R.id.search_sms, parent, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						PingbackService.getInst().increamentPingBackCount("AKM");
						Uri uri = Uri.parse("smsto:"+ tel.trim());
						Intent i = new Intent(Intent.ACTION_SENDTO,uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// No number means there is nothing to call or text, so the whole button group is
			// hidden.
			parent.findViewById(R.id.search_call_sms).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * A missing id is skipped; a found view is made visible before it gets the listener, which is
	 * what shows the call and SMS buttons when a number exists.
	 */
	private void initOnclick(int id,View parent,View.OnClickListener listener){
		View v = parent.findViewById(id);
		
		if(v != null){
			if(v.getVisibility() != View.VISIBLE){
				v.setVisibility(View.VISIBLE);
			}
			
			v.setOnClickListener(listener);
		}
	}
	
}
