package com.evrovan.valdatra.framework.avatar;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.framework.avatar.ContentTable.ContentItem;
import com.evrovan.valdatra.framework.avatar.ProfileTable.ProfileItem;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.telephony.IContactService;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.MinePhone;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvatarService implements IAvatarService, OnNetworkChangedListener{
	public static final int CODE_SUCCESS  = 0;
	public static final int CODE_BAD_NETWORK = 1;
	public static final int CODE_OUT_REFRESH_RANGE = 2;
	public static final int CODE_REFRESH_ALL = 3;
	public static final int EVENT_TYPE_WEIBO_OLD_ITEM = 0;
	public static final int EVENT_TYPE_WEIBO_UPDATE_AVATAR = 1;
	public static final int EVENT_TYPE_WEIBO_UPDATE_CONTENT = 2;
	public static final int EVENT_TYPE_WEIBO_UPDATE_IMAGE = 3;
	private AvatarNetOperator  mNetOperator;
	private ExecutorService mForegroundExecutor, mBackgroundExecutor;
	private ContentTable mWCTable;
	private ProfileTable mPTable;
	private IMineAvatarInfoCache mMineAvatarInfoCache;
	private	long  mUpdateAllIntervalMillis;
	private long mUpdateRecentIntervalMillis;
	public AvatarService(AvatarNetOperator netOperator, DB db, IMineAvatarInfoCache MineAvatarInfoCache, long updateAllIntervalMillis,  long updateRecentIntervalMillis){
		mPTable = new ProfileTable(db, this);
		mWCTable = new ContentTable(db);
		mNetOperator = netOperator;
		mMineAvatarInfoCache = MineAvatarInfoCache;
		mUpdateAllIntervalMillis = updateAllIntervalMillis;
		mUpdateRecentIntervalMillis =  updateRecentIntervalMillis;
	}
	
	/**
	 * Interrupts running downloads; the next getProfiles call gets a new pool from
	 * getForegroundExecutor.
	 */
	@Override
	public void cancelGetProfile(){
		if(mForegroundExecutor != null){
			mForegroundExecutor.shutdownNow();
			mForegroundExecutor = null;
		}
	}
	private ExecutorService getForegroundExecutor(){
		if(mForegroundExecutor == null){
			mForegroundExecutor = Executors.newCachedThreadPool();
		}
		return mForegroundExecutor;
	}
	private ExecutorService getBackgroundExecutor(){
		if(mBackgroundExecutor == null){
			mBackgroundExecutor = Executors.newCachedThreadPool();
		}
		return mBackgroundExecutor;
	}
		
	@Override
	public void  getProfiles(OnGetProfileInfo handler, ArrayList<String> numbers) {
		if(handler != null){
			getForegroundExecutor().execute(new ProfileDownloader(handler, numbers));
		}
	}
	private static final int MAXCONTACT = 3000;
	private static final String OP_STATUS_FINISH = "finish";
	private static final String OP_STATUS_MORE = "more";
	/**
	 * Uploads up to MAXCONTACT numbers and gets back a uuid. It then polls for profile pages,
	 * saving each profile, its status content and any new avatar. With no numbers given, all
	 * contacts are used, sorted by name.
	 */
	private class ProfileDownloader extends BackgroundTask<ProfileTable.ProfileItem>{
		private IAvatarService.OnGetProfileInfo handler;
		private ArrayList<String> numbers;
		
		private int mCounter = 0;
		private int maxNumber = 0;
		private int progress = 0;
		private int resultCode = CODE_SUCCESS;
		private StringBuilder lastTimeNumber = new StringBuilder(); 
		ProfileDownloader(OnGetProfileInfo handler, ArrayList<String> numbers){
			this.handler = handler;
			this.numbers = numbers;
		}
		
		private ArrayList<String> getNumbersSortedByName(){
			Map<String, String> number2Name = getContactSvc().getAllContactsNumber2Name();
			ArrayList<String> numbers = new ArrayList<String>();
			Entry<String, String>[] entrys = getSortedHashtableByValue(number2Name);
			if(entrys != null){
				for(Entry<String, String> entry: entrys){
					numbers.add(entry.getKey());
				}
				return numbers;
			}
			return numbers;
		}
		private Entry<String, String>[] getSortedHashtableByValue(Map<String, String> h) {
			Entry<String, String>[] entries;
			Set<Entry<String, String>> set = h.entrySet();
			if (set == null) {
				entries = null;
			} else {
				entries = set.toArray(new Entry[set.size()]);
				Arrays.sort(entries, new Comparator<Object>() {
					public int compare(Object object1, Object object2) {
						String str1 = ((Entry<String, String>) object1)
								.getValue();
						String str2 = ((Entry<String, String>) object2)
								.getValue();
						return compareByHanzi(str1, str2);
					}
				});
			}
			return entries; 
		}
		/**
		 * Encoding as GB2312 and reading the bytes back as ISO-8859-1 gives one char per byte, so
		 * compareTo orders by raw GB2312 bytes, and GB2312 lists common hanzi in pinyin order.
		 * Characters outside GB2312 are encoded as the replacement byte, and a missing charset
		 * makes every pair compare equal.
		 */
		private int compareByHanzi(String str1, String str2) {
			int	cmpResult = 0; 
			try { 
				String s1 = new String(str1.getBytes("GB2312"), "ISO-8859-1"); 
				String s2 = new String(str2.getBytes("GB2312"), "ISO-8859-1");
				cmpResult = s1.compareTo(s2); 
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			}
			return cmpResult; 
		} 
		

		private static final int NORMAL = 0;
		private static final int FINISHED = 1;
		private static final int HAS_MORE = 2;
		private static final int FORBID = 2505;
		
		private static final long SLEEP_TIME  = 1000;//milliseconds
		protected ProfileItem doWork() throws Exception {
			if( numbers == null ||  numbers.isEmpty() ){
				numbers = getNumbersSortedByName();
				getPingbackSvc().addPingBackContent("CA",String.valueOf(numbers.size()),true);
			}
			
			String uuid = batchUploadNumbers();
			if(!TextUtils.isEmpty(uuid)){
			while(mCounter > 0  && repeatGetProfile(uuid));
				if(mCounter <=0){
					resultCode = CODE_REFRESH_ALL;
				}
				// One more query is sent with the numbers from the last parsed page; its reply is
				// not read.
				mNetOperator.queryProfiles(uuid, lastTimeNumber.toString());
			}
			return null;
		}
		/**
		 * Up to 3 attempts per call. "more" sleeps one second and retries, "finish" or a bad reply
		 * ends the loop, and any other reply (a page, or an op status that is missing or unknown)
		 * returns true so the caller polls again.
		 */
		private boolean repeatGetProfile(String uuid){
			int count = 3;
			boolean hasNoError = false;
			while(count-- > 0 && !isCancelled()){
				JSONObject profiles = mNetOperator.queryProfiles(uuid, lastTimeNumber.toString());
				int op_status = parseReturnInfo(profiles);
				if(op_status == HAS_MORE){
					boolean runInterrupted = false;
					try {
						Thread.sleep(SLEEP_TIME);
						continue;
					} catch (InterruptedException e) {
						runInterrupted = true;
						Thread.currentThread().interrupt();
						e.printStackTrace();
					}
					if(runInterrupted)
						break;
				}else if(op_status != FINISHED){
					hasNoError = true;
				}
				break;
			}
			return hasNoError;
		}
		@Override
		protected void onProgress(ProfileTable.ProfileItem obj, int progress,
				int max) {
			if(!isCancelled()){
				handler.onProgress(obj, progress, maxNumber);
			}
		}
		@Override
		protected void onCompletion(ProfileItem result, Throwable exception, boolean cancelled) {
			handler.onComplete(resultCode);
			handler = null;
		}
		protected void updateContentImage(ContentItem contentItem){}
		private int parseReturnInfo(JSONObject profiles){//return op_status
			int op_status = checkStatus(profiles);
			if(op_status == NORMAL){
				// Rebuilt on every page, so it only holds the numbers from the latest page, each
				// followed by a comma, e.g. "111,222,".
				lastTimeNumber = new StringBuilder();
				JSONArray jsonArray = AvatarParser.getProfiles(profiles);
				int length = jsonArray.length();
				// Subtracts every entry in the page, including entries that fail to parse, so
				// progress and mCounter stay in step with the server's count.
				mCounter -= length;
				for(int i = 0; i < length; ++i){
					++progress;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ProfileItem prItem= AvatarParser.parseProfileItem(jsonObject, mPTable);
					if(prItem != null){
						ContentItem cItem = null; 
						if(AvatarParser.hasStatus(jsonObject)){
							JSONObject status = AvatarParser.getJSONStatus(jsonObject);
							if(status != null){
								cItem = AvatarParser.parseContentItem(prItem.getNumber(), status);
								if(cItem != null){
									mWCTable.insert(cItem);
								}
							}
						}
						lastTimeNumber.append(prItem.getNumber()).append(',');
						ProfileItem oldItem = mPTable.insertOrUpdate(prItem);
						// Fetch the avatar when there is no earlier row, the old URL is empty, the
						// URL changed, or the stored bitmap is gone.
						if(oldItem == null || TextUtils.isEmpty(oldItem.getAvatarUrl())
								|| !oldItem.getAvatarUrl().equals(prItem.getAvatarUrl())
								|| !mPTable.isAvatarBitmapExist(oldItem.getNumber(), oldItem.getAvatarType())){
							downloadAvatarImage(prItem);
						}
						setProgress(prItem, progress, maxNumber);
						// A no-op here; BgUpdater overrides it to fetch content images during
						// background updates.
						updateContentImage(cItem);
						
					}
				}
			}
			return op_status;
		}
		
		/**
		 * A null reply or an empty op status counts as a network failure and stops polling. A
		 * missing or unrecognised op status falls through as NORMAL, and its data is parsed as a
		 * page.
		 */
		private int checkStatus(JSONObject json) {
			int status = NORMAL;
			if(json == null){
				resultCode = CODE_BAD_NETWORK;
				status = FINISHED;
			}else{
				if(AvatarParser.hasOpStatus(json)){
					String opStatus = AvatarParser.getOpStatus(json);
					if(TextUtils.isEmpty(opStatus)){
						resultCode = CODE_BAD_NETWORK;
						status  = FINISHED;
					}else if(opStatus.equals(OP_STATUS_FINISH)){
						status = FINISHED;
					}else if(opStatus.equals(OP_STATUS_MORE)){
						status = HAS_MORE;
					}
				}
			}
			return status;
		}
		/**
		 * Empty numbers are skipped and are not counted. maxNumber is the progress maximum given
		 * to the handler, capped at MAXCONTACT, e.g. 5000 contacts give 3000.
		 */
		private String batchUploadNumbers() {
			mCounter = 0;
			StringBuilder numbers = new StringBuilder();
			maxNumber = Math.min(this.numbers.size(), MAXCONTACT);
			outofrange:
		 	for(String number:this.numbers){
		 		if(TextUtils.isEmpty(number))
		 			continue;
		 		numbers.append(number).append(',') ;
		 		++mCounter;
		 		if(mCounter > MAXCONTACT)
		 			break outofrange;
		 	}
		 	String wbid = mMineAvatarInfoCache.getSavedWeiboUid();
		 	JSONObject result = mNetOperator.batchUploadNumber( wbid, numbers.toString());//[number]
			return getUUIDFromJSON(result);
		}
		/**
		 * Returns null unless status is "ok". "ng" with error code FORBID maps to
		 * CODE_OUT_REFRESH_RANGE, and other "ng" codes leave resultCode unchanged. A null uuid
		 * skips polling in doWork.
		 */
		private String getUUIDFromJSON(JSONObject json) {
			String uuid = null; 
			if(json == null){
				resultCode = CODE_BAD_NETWORK;
			}else {
				String status = AvatarParser.getStringStatus(json);
				if(!TextUtils.isEmpty(status)){
					if(status.equals("ok")){
						JSONObject data = AvatarParser.getJSONData(json);
						uuid = AvatarParser.getUUID(data);
					}else if(status.equals("ng")){
						if(AvatarParser.getErrorCode(json) == FORBID){
							resultCode = CODE_OUT_REFRESH_RANGE;
						}
					}
				}else resultCode = CODE_BAD_NETWORK;
			}
			return uuid;
		}
	}
	private byte[] selfAvatarDataTemp;
	private int selfAvatarTypeTemp = 0;
	@Override
	public void setSelfAvatarTemp(int type, byte[] data) {
		selfAvatarTypeTemp = type;
		selfAvatarDataTemp = data;
	}
	@Override
	public void clearSelfAvatarTemp() {
		setSelfAvatarTemp(0, null);
	}
	/**
	 * Needs both temp data and a non-zero type, since clearSelfAvatarTemp resets them to 0 and
	 * null. Saves under the self name tag, then reloads the cached bitmap.
	 */
	@Override
	public void updateSelfAvatar() {
		int type = selfAvatarTypeTemp;
		byte[] data = selfAvatarDataTemp;
	   if(data != null && type != 0){
			mMineAvatarInfoCache.setSelfAvatarSetted(true);
			mMineAvatarInfoCache.setSelfAvatarType(type);
			mPTable.saveAvatar(mMineAvatarInfoCache.getSelfNameTag(), type, data);
			updateAvatar(mMineAvatarInfoCache.getSelfNameTag(), type);
		}
	}
	private IThreadingService getThreadingSvc(){
		return  ValdatraSystem.getCurrent().getService(IThreadingService.class);
	}
	private ISettingService getSettingSvc(){
		return ValdatraSystem.getCurrent().getService(ISettingService.class);
	}
	private IPingbackService getPingbackSvc(){
		return ValdatraSystem.getCurrent().getService(IPingbackService.class);
	}
	private IPhoneNumberParser getPhoneNumberParser(){
		return ValdatraSystem.getCurrent().getService(IPhoneNumberParser.class);
	}
	/**
	 * Same precondition as updateSelfAvatar plus a non-empty number; the number is normalized
	 * before upload.
	 */
	@Override
	public void uploadUserPhoto(String wbid, String number) {
		if(selfAvatarDataTemp != null && selfAvatarTypeTemp != 0
				&& !TextUtils.isEmpty(number)){	
			String normedNumber = getPhoneNumberParser().normalizePhoneNumber(number);
			getThreadingSvc().runBackgroundTask(new UploadAvatarTask( normedNumber, wbid,  selfAvatarTypeTemp,
					selfAvatarDataTemp));
		}
	}
	@Override
	public boolean isAvatarBitmapExist(ProfileItem item){
		if(item == null)
			return false;
		return mPTable.isAvatarBitmapExist(item.getNumber(), item.getAvatarType());
	}
	@Override
	public void clearAvatarCache() {
		mPTable.clearCache();
	}

	class UploadAvatarTask extends BackgroundTask<Integer>{
		int type = 0;
		String number;
		String wbid;
		byte[]  data;
		public UploadAvatarTask(String number,String wbid,int type,byte[] data) {
			this.number = number;
			this.wbid = wbid;
			this.type = type;
			this.data = data;
		}
		@Override
		protected void onCompletion(Integer result, Throwable exception,
				boolean cancelled) {
			// Only a successful upload stores the number; the broadcast is sent for every result.
			if(result == 1){
				mMineAvatarInfoCache.setUserPhoneNumber(number);
			} 
			Intent intent = new Intent();
			intent.setAction("auth.AuthActivity.AuthReceiver");
			intent.putExtra("AuthReceiverResult", result);
			ValdatraSystem.getCurrent().getAppContext().sendBroadcast(intent);	
		}
		@Override
		protected Integer doWork() throws Exception {
			final int FAIL = 0;
			final int OK = 1;
			final int NG = 2;
			JSONObject json = mNetOperator.uploadPic( wbid,  number,  data);
			if(json != null){
				String status = AvatarParser.getStringStatus(json);
				if(!TextUtils.isEmpty(status)){
					if(status.equals("ok")){
						return OK;
					}else if(status.equals("ng")){
						return FAIL;
					}}
			}else {
				return NG;
			}
			return FAIL;
		}
		
	}

	
	@Override
	public void authWeibo() {
		String number = MinePhone.getNumberLine1(ValdatraSystem.getCurrent().getAppContext());
		// The network call gets "" when the SIM line number is unavailable.
		if(number == null)
			number = "";
		mNetOperator.sendAuth(number);
	}
	public void  notifyAlive(String wbid, String phone) {
		mNetOperator.notifyAlive(wbid, phone);
	}
	public void  notifyExpire(String wbid, String phone) {
		mNetOperator.notifyExpire(wbid, phone);
	}
	public Bitmap getAvatar(String number, int type) {
		return mPTable.getLocalAvatar(number, type);
	}
	public Bitmap updateAvatar(String number, int type) {
		return mPTable.updateLocalAvatar(number, type);
	}
	/* @see com.evrovan.valdatra.framework.avatar.IAvatarService#isAvatarBitmapExist(java.lang.String, int)
	 */
	@Override
	public boolean isAvatarBitmapExist(String number, int avatarType) {
		return mPTable.isAvatarBitmapExist(number, avatarType);
	}
	/**
	 * Reports the cached item at once if it has anything to show, then refreshes from the network
	 * in the background.
	 */
	@Override
	public void getWeiboInfo(String number, OnGetWeiBoInfo handler) {
		if(handler != null){
			AvatarItem avatarItem = queryLocalWeiboInfo(number);
			if( avatarItem.hasSomethingToShow() ){
				handler.onProgress(avatarItem, EVENT_TYPE_WEIBO_OLD_ITEM);
			}
			getThreadingSvc().runBackgroundTask(
					new QueryNetWeiboInfoTask(handler, mMineAvatarInfoCache.getSavedWeiboUid(), avatarItem));
		}		
	}
	private class QueryNetWeiboInfoTask extends BackgroundTask<AvatarItem>{
		private AvatarItem oldItem;
		private OnGetWeiBoInfo handler;
		private String wbid;
		public QueryNetWeiboInfoTask(OnGetWeiBoInfo handler, String wbid, AvatarItem oldItem) {
			this.handler = handler;
			this.wbid = wbid;
			this.oldItem = oldItem;
		}
		@Override
		protected AvatarItem doWork() throws Exception {
			AvatarItem newItem = new AvatarItem(oldItem);
			JSONObject content = mNetOperator.queryWeiboInfo( wbid, oldItem.number);
			if(isAvailably(content)){
				newItem = getAvatarItemFromJson(oldItem.number, content);
				updateWBImage(oldItem, newItem);
				// A separate AvatarItem is handed to the handler, so later changes to newItem's
				// weiboImage do not reach it.
				setProgress(new AvatarItem(newItem), EVENT_TYPE_WEIBO_UPDATE_CONTENT, 0);
			}
			if(needDownloadAvatar(oldItem, newItem)){
				if(downloadAvatarImage(newItem)){
					mPTable.updateLocalAvatar(newItem.number, newItem.avatarType);
					setProgress(newItem, EVENT_TYPE_WEIBO_UPDATE_AVATAR, 0);
				}			
			}
			updateWBImage(oldItem, newItem);
			if(needDownloadContentImage(oldItem, newItem)) {
				downloadContentImage(newItem, true);
			}
			// Always sent last, whether or not an image was downloaded.
			setProgress(new AvatarItem(newItem), EVENT_TYPE_WEIBO_UPDATE_IMAGE, 0);

			return null;
		}
		@Override
		protected void onProgress(AvatarItem obj, int progress,
				int max) {
			handler.onProgress(obj, progress);
		}
		@Override
		protected void onCompletion(AvatarItem result, Throwable exception,
				boolean cancelled) {
			handler = null;
		}
		/**
		 * Keeps the old bitmap only when the content is the same; otherwise it is cleared so an
		 * image from other content is not shown.
		 */
		private void updateWBImage(AvatarItem oldItem, AvatarItem newItem){
			if(!TextUtils.isEmpty(newItem.contentID)){
				if(newItem.isSame(oldItem)){
					newItem.weiboImage = oldItem.weiboImage;
				}else{
					newItem.weiboImage = null;
				}
			}
		}
		/**
		 * Null URLs are treated as empty, so null and "" compare equal; a missing local bitmap
		 * forces a download even when the URL is unchanged.
		 */
		private boolean needDownloadAvatar(AvatarItem odlItem, AvatarItem newItem){
			String urlOld = odlItem.avatarUrl == null ? "" : odlItem.avatarUrl;
			String urlNew = newItem.avatarUrl == null ? "" : newItem.avatarUrl;
			boolean hasOldAvatar = mPTable.isAvatarBitmapExist(odlItem.number, odlItem.avatarType);
			if(!urlOld.equals(urlNew) || !hasOldAvatar){
				return true;
			}
			return false;
		}
		private boolean needDownloadContentImage(AvatarItem odlItem, AvatarItem newItem){
			String urlOld = odlItem.imageUrl == null ? "" : odlItem.imageUrl;
			String urlNew = newItem.imageUrl == null ? "" : newItem.imageUrl;
			boolean hasOldImage = mWCTable.isContentImageAvailable(odlItem.number,odlItem.contentID);
			if(!urlOld.equals(urlNew) || !hasOldImage){
				return true;
			}
			return false;
		}
		private boolean isAvailably(JSONObject data){
			return AvatarParser.isAvailablyData(data);
		}
	}
	
	public void saveProfile(ProfileItem item){
		mPTable.insertOrUpdate(item);
	}
	@Override
	public void saveAvatarImage(String number, int type, byte[] data){
		mPTable.saveAvatar(number,  type,  data);
	}
	
	@Override
	public void updateAvatarType(String number, int type) {
		mPTable.updateType( number,  type);
	}
	
	private AvatarItem queryLocalWeiboInfo(String number){
		AvatarItem avatarItem = new AvatarItem(number);
		ProfileItem pItem = mPTable.getLocalProfilItem(number);
		ContentItem cItem = mWCTable.getLocaleContentItem(number);
		avatarItem.setProfile(pItem);
		avatarItem.setContent(cItem);
		return avatarItem;
	}
	/**
	 * Returns whether a bitmap is stored after the attempt, so it can be true when the download
	 * failed but an earlier bitmap remains.
	 */
	private boolean downloadAvatarImage(ProfileItem prItem){
		if(!TextUtils.isEmpty(prItem.getAvatarUrl())){
			byte[] data = downloadPic(prItem.getAvatarUrl());
			if(data != null && data.length != 0){
				saveAvatarImage(prItem.getNumber(), prItem.getAvatarType(), data);
			}
		}
		return mPTable.isAvatarBitmapExist(prItem.getNumber(), prItem.getAvatarType());
	}
	/**
	 * Counts a pingback only when bytes were actually received.
	 */
	private boolean downloadAvatarImage(AvatarItem avatarItem ){
		if(!TextUtils.isEmpty(avatarItem.avatarUrl)){
			byte[] data = downloadPic(avatarItem.avatarUrl);
			if(data != null && data.length != 0){
				getPingbackSvc().increamentPingBackCount("HC");
				saveAvatarImage(avatarItem.number, avatarItem.avatarType, data);
			}
		}
		return mPTable.isAvatarBitmapExist(avatarItem.number, avatarItem.avatarType);
	}
	/**
	 * retainImage also decodes the bytes into avatarItem.weiboImage for display; returns false for
	 * an empty URL or empty download.
	 */
	private boolean downloadContentImage(AvatarItem avatarItem, boolean retainImage){
		boolean result = false;
		if(!TextUtils.isEmpty(avatarItem.imageUrl)){
			byte[] data = downloadPic(avatarItem.imageUrl);
			if(data != null && data.length != 0){
				mWCTable.saveContentImg(avatarItem.number, avatarItem.contentID, data);
				result = true;
				if(retainImage){
					avatarItem.weiboImage = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		}
		return result;
	}		
	/**
	 * Returns null on I/O or malformed-URL failure; callers treat null and empty data alike.
	 */
	private byte[] downloadPic(String url){
		byte[] data = null;
		HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
		try {
			data = hs.fetchBytesByGet(new URI(url), new PlainCoding());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return data;
	}
	private AvatarItem getAvatarItemFromJson(String number, JSONObject content){
		AvatarItem item = new AvatarItem(number);
		JSONObject data = AvatarParser.getJSONData(content);
		ProfileItem prItem = AvatarParser.parseProfileItem(data, mPTable);
		item.setProfile(prItem);
		if(prItem != null)
		{
			mPTable.insertOrUpdate(prItem);
		}
		JSONObject status = AvatarParser.getJSONStatus(data);
		ContentItem cItem = AvatarParser.parseContentItem(prItem.getNumber(), status);
		item.setContent(cItem);
		mWCTable.insert(cItem);
		return item;
	}
	
	private static final String WEIBO_SERVICE_RECENT_UPDATE_TIME = "weibo_service_recent_update_time";
	private static final String WEIBO_SERVICE_UPDATE_TIME = "weibo_service_update_time";
	// Background Update 
	private AtomicBoolean  mBackUpdating = new AtomicBoolean(false);
	
	private  boolean enterBackUpdating(){
		return mBackUpdating.compareAndSet(false, true);
	}
	private  void exitBackUpdating(){
		mBackUpdating.set(false);
	}
	
	/**
	 * The full update is checked before the recent one; a stored time of 0 (never run) makes the
	 * full update run first.
	 */
	public void doBackgroundUpdate(){
			if(checkAndEnterBackUpdate(getLastUpdateTime(),
					mUpdateAllIntervalMillis)){
				doBackgroudUpdateAll();
			}else if(checkAndEnterBackUpdate(getLastRecentUpdateTime(),
					mUpdateRecentIntervalMillis)) {
				doBackgroundRecentUpdate();
			}
	}
	
	/**
	 * The flag is taken before the interval check so that only one background update runs at a
	 * time. It is released again when the interval has not passed, e.g. interval 3,600,000 with
	 * the last run 600,000 ms ago leaves the flag free and returns false.
	 */
	private boolean checkAndEnterBackUpdate(long lastTime, long interval){
		boolean result = enterBackUpdating();
		if(result){
			if(System.currentTimeMillis() - lastTime < interval){
				exitBackUpdating();
				result = false;
			} 
		}
		return result;
	}
	
	private long getLastUpdateTime(){
		return getSettingSvc().getLong(WEIBO_SERVICE_UPDATE_TIME, 0);
	}
	
	private long getLastRecentUpdateTime(){
		return getSettingSvc().getLong(WEIBO_SERVICE_RECENT_UPDATE_TIME, 0);
	}
	
	private void doBackgroudUpdateAll(){
	getBackgroundExecutor().execute(
				new BgUpdater(null, null, WEIBO_SERVICE_UPDATE_TIME));
	}
	
	/**
	 * At most RECENT_CALL_LIMIT recent numbers that are also in contacts are refreshed.
	 */
	private void doBackgroundRecentUpdate(){
		ArrayList<String> numbers = new ArrayList<String>();
		numbers = getRecentContact();
		if(numbers == null ||  numbers.isEmpty()){
			return;
		}
		getBackgroundExecutor().execute(
				new BgUpdater(null, numbers, WEIBO_SERVICE_RECENT_UPDATE_TIME));
	}
	
	/**
	 * Numbers are normalized before being added. Any exception returns the numbers gathered so
	 * far, and the cursor is always closed.
	 */
	private ArrayList<String> getRecentContact(){
		final int RECENT_CALL_LIMIT = 10;
		int counter = 0;
		ArrayList<String> resultList = new ArrayList<String>();  
		try {  
			IContactService svc = ValdatraSystem.getCurrent().getService(IContactService.class);
			Cursor cursor = svc.getRecentContactCursor(); 
			if(cursor != null)
			{  
				try
				{  
					while( cursor.moveToNext())
					{        
						PhoneNumber pn = getPhoneNumberParser().parse(cursor.getString(0));
						if(svc.isInContact(pn))
						{   
							++counter;
							resultList.add(pn.getNomalizedNumber()); 
							if(counter >= RECENT_CALL_LIMIT){
								break;
							}
						} 
					}  
				}
				finally{  
					if(cursor != null && !cursor.isClosed()){  
						cursor.close();  
					}  
				}  
			}   
		} catch (Exception e){  
			e.printStackTrace();  
		}
		return resultList;
	}
	
	private void updateLastUpdateTime(String timeStampKey){
		getSettingSvc().setLong(timeStampKey, System.currentTimeMillis());
	}
	@Override
	public int getProfileCount() {
		return mPTable.getProfileCount();
	}
	/**
	 * Runs with no handler. The finally block records the run time and frees the background flag
	 * even when the update throws, so a failed run also waits a full interval.
	 */
	private class BgUpdater extends ProfileDownloader{
		private String timeStampKey;
		public BgUpdater(OnGetProfileInfo handler,
				ArrayList<String> numbers, String timestampKey) {
			super(handler, numbers);
			setIsOnewayTask(true);
			this.timeStampKey = timestampKey;
		}
		@Override
		protected ProfileItem doWork() throws Exception {
			try {
				return super.doWork();
			} finally{
				updateLastUpdateTime(timeStampKey);
				exitBackUpdating();
			}
		}
		@Override
		protected void updateContentImage(ContentItem contentItem) {
			if(contentItem != null){
				AvatarItem item = new AvatarItem(contentItem.getNumber());
				item.setContent(contentItem);
				downloadContentImage(item, false);
			}
		}
		
	}
	@Override
	public ProfileItem getProfileItemFromLocal(String number) {
		return mPTable.getLocalProfilItem(number);
	}
	public interface ProfileItemProcessor{
		public void process(ProfileItem item);
	}
	@Override
	public ArrayList<ProfileItem> getAllLocalProfiles() {
		ArrayList<ProfileItem> res = mPTable.getAllLocalProfileItem();
		ArrayList<ProfileItem> noAvatar = new ArrayList<ProfileItem>();
		ArrayList<ProfileItem> hasAvatar = new ArrayList<ProfileItem>();
		for(ProfileItem item : res){
			if(!mPTable.isAvatarBitmapExist(item.getNumber(), item.getAvatarType())){
				noAvatar.add(item);
			}else {
				hasAvatar.add(item);
			}
		}
		res.clear();
		sort(hasAvatar);
		res.addAll(hasAvatar);
		sort(noAvatar);
		res.addAll(noAvatar);
		return res;
	}
	
	public int processLocalProfileItems(final ProfileItemProcessor pp, int start, int count){
		return mPTable.processLocalProfileItems(new BaseTable.CursorProcessor(){

			@Override
			public boolean process(Cursor cursor, Object arg1, Object arg2) {
				Object ob = mPTable.cursorToProfileItem.toObject(cursor);
				if(ob != null){
					pp.process((ProfileItem)ob);
				}
				return false;
			}
			
		}, null, start, count);
	}
	
	private Comparator<ProfileItem> profileComparator = new Comparator<ProfileItem>(){
		@Override
		public int compare(ProfileItem object1, ProfileItem object2) {
			return compareByHanzi(AvatarUtil.getContactNameOrNumber(object1.getNumber()), AvatarUtil.getContactNameOrNumber(object2.getNumber()));
		}
	};
	
	private void sort(ArrayList<ProfileItem> list){
		Collections.sort(list, profileComparator);
	}
	
	/**
	 * Same byte-order comparison as the one in ProfileDownloader; a null argument throws
	 * NullPointerException.
	 */
	public static int compareByHanzi(String str1, String str2) {
		int	cmpResult = 0; 
		try { 
			String s1 = new String(str1.getBytes("GB2312"), "ISO-8859-1"); 
			String s2 = new String(str2.getBytes("GB2312"), "ISO-8859-1");
			cmpResult = s1.compareTo(s2); 
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
		}
		return cmpResult; 
	} 
	private IContactService getContactSvc(){
		return ValdatraSystem.getCurrent().getService(IContactService.class);
	}
	/**
	 * Every network change runs the interval check; checkAndEnterBackUpdate keeps this from
	 * updating more often than the configured intervals.
	 */
	@Override
	public void onNetworkChanged(INetworkStatus status) {
		doBackgroundUpdate();
		return;
	}
	@Override
	public ProfileItem getSelfProfileItem() {
		return mPTable.createProfileItem(mMineAvatarInfoCache.getSelfNameTag(), mMineAvatarInfoCache.getUserWeiboName(), mMineAvatarInfoCache.getSavedWeiboUid(), 
				mMineAvatarInfoCache.getUserAvatarUrl(), mMineAvatarInfoCache.getSelfAvatarType(), "", mMineAvatarInfoCache.getSelfVipLevel());
	}
	@Override
	public ProfileItem createProfileItem(String number, String weiboName,
			String weiboId, String avatarUrl, int avatarType, String location,
			int vipLevel) {
		return mPTable.createProfileItem(number, weiboName, weiboId, avatarUrl, avatarType, location, vipLevel);
	}
	/**
	 * shutdownNow interrupts running updaters. The flag is freed so a later update can start on a
	 * fresh pool, which getBackgroundExecutor creates on demand.
	 */
	@Override
	public void cancelBackgroundUpdate() {
		if(mBackgroundExecutor != null){
			mBackgroundExecutor.shutdownNow();
			mBackgroundExecutor = null;
			exitBackUpdating();
		}
		
	}
	
	@Override
	public void refreshAvatarCache(String number, int type){
		mPTable.updateLocalAvatar(number, type);
	}
}
