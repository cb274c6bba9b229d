/*
 * Keeps one profile row per phone number (display name, weibo id, avatar URL, avatar type,
 * location, vip level) in a SQLite table, and stores avatar images as files with a weak-reference
 * bitmap cache. The constructor creates the table and then adds the vip-level column if it is
 * missing. Rows become ProfileItem objects through createProfileItem, both for callers and for the
 * cursor converter. insertOrUpdate looks up the old row by number, then either inserts or updates,
 * and deletes stale weibo and diy image files. Image files are named by type and number under an
 * "avatar" directory; getLocalAvatar reads through the cache and updateLocalAvatar forces a
 * reload.
 */
package com.evrovan.valdatra.framework.avatar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileTable extends BaseTable {
	
	public static final String  PROFILE = "weiboprofile";
	/**
	 * Avatar type codes stored in the avatartype column. Only 1, 3 and 100 get a file path in
	 * getAvatarPath; the full ProfileItem constructor rewrites type 2 to AVATAR_TYPE_DIY.
	 */
	public static final int TYPE_NONE = 0;
	public static final int AVATAR_TYPE_WEIBO = 1;
	public static final int AVATAR_TYPE_DIY = 3;
	public static final int AVATAR_TYPE_LOCAL = 100;
	public static final String VIP_LEVEL = "viplevel";
	
	
	
	/**
	 * Value holder for one row; the constructors turn null strings into "", so built items carry
	 * empty strings instead of null.
	 */
	public static class ProfileItem {
		/**
		 * Copies every field including id, so a copy refers to the same row.
		 */
		public ProfileItem(ProfileItem oldItem) {
			id = oldItem.id;
			number = oldItem.number;
			weiboName = oldItem.weiboName;
			weiboId = oldItem.weiboId;
			avatarUrl = oldItem.avatarUrl;
			avatarType = oldItem.avatarType;
			location = oldItem.location;
			vipLevel = oldItem.vipLevel;
		}
		/**
		 * Number-only item used as a fallback by getLocalProfilItem; every other field keeps its
		 * default, so its type is 3 (DIY).
		 */
		public ProfileItem(String number) {
			this.number = number == null ? "" : number;
		}
		/**
		 * Example: avatarType 2 with a null location is stored as type 3 with location "".
		 */
		public ProfileItem(String number, String weiboName, String weiboId, String avatarUrl, int avatarType,
				String location,int level) {
			int type = avatarType;
			// 类型 2 按 diy 处理
			if (avatarType == 2 ) {
				type = ProfileTable.AVATAR_TYPE_DIY;
			}
			this.number = number == null ? "" : number;
			this.weiboName = weiboName == null ? "" : weiboName;
			this.weiboId = weiboId == null ? "" : weiboId;
			this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
			this.avatarType = type;
			this.location = location == null ? "" : location;
			this.vipLevel = level;
		}
		
		/**
		 * Only level exactly 1 counts as vip; level 2 returns false here even though getVipLevel
		 * reports 2.
		 */
		public boolean isWeiboVip(){
			return vipLevel == 1;
		}
		public int getVipLevel(){
			return vipLevel;
		}
		
		
		public String getWeiboName(){
			return weiboName;
		}
		
		public String getNumber(){
			return number;
		}
		public String getWeiboID(){
			return weiboId;
		}
		private int id;

		public void setId(int id) {
			this.id = id;
		}
        public String getAvatarUrl() {
        	return this.avatarUrl;
        }
		
		public int getAvatarType() {
			return this.avatarType;
		}
		public int setAvatarType(int type) {
			return this.avatarType = type;
		}
        /**
         * Goes through the static mSvc, so a ProfileTable must have been constructed first; the
         * image comes from whichever service the most recent table was given.
         */
        public Bitmap getAvatarImage() {
            return mSvc.getAvatar(number,avatarType);
        }
		
		private String number = "";
		private String weiboName = "";
		private String weiboId ="";
		private String avatarUrl = "";
		
		/**
		 * 3 equals AVATAR_TYPE_DIY.
		 */
		private int avatarType = 3;
		private String location = "";
		private int vipLevel = 0;
	}

	private static final String AVATAR_TYPE = "avatartype";
	private static final String AVATAR_URL = "avatarurl";
	private static final String WEIBO_ID = "weiboid";
	private static final String WEIBO_NAME = "weiboname";
	private static final String NUMBER = "number";
	private static final String LOCATION = "location";

	/**
	 * The vip-level column is not part of this statement; createTable adds it with ALTER so tables
	 * created earlier get it too.
	 */
	private static final String CREATE_AVATAR_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s ( %s  INTEGER PRIMARY KEY, %s  TEXT, %s TEXT,  %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
					PROFILE,
					BaseColumns._ID,
					NUMBER,
					WEIBO_NAME,
					WEIBO_ID,
					AVATAR_URL,
					AVATAR_TYPE,
					LOCATION);

	private static final String SQL_ALTER_PROFILE_TABLE_ADD_VIP_LEVEL = String.format(
			"ALTER TABLE %s ADD COLUMN %s integer ; ",
			PROFILE, VIP_LEVEL);


	/**
	 * Static, so every ProfileItem shares it and each new ProfileTable replaces it.
	 */
	private static AvatarService mSvc;
	/**
	 * createTable runs after super(db) because it uses the inherited database handle.
	 */
	public ProfileTable(DB db, AvatarService svc) {
        super(db);
        mSvc = svc;
        createTable();
	}

	ProfileItem createProfileItem(String number, String weiboName, 
			String weiboId, String avatarUrl,	int avatarType, String location,int level) {		
		return new ProfileItem(number, weiboName, weiboId, avatarUrl, avatarType, location,level);			
	}

	/**
	 * LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex gives -1 only
	 * when the column is absent. Any exception yields false, which makes createTable attempt the
	 * ALTER.
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName){
		boolean result = false;;

		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";

			cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * A failed ALTER is printed and swallowed, so construction continues.
	 */
	private void alterProfileTableAddVipLevel() {
		try {
			mSqliteDatabase.execSQL(SQL_ALTER_PROFILE_TABLE_ADD_VIP_LEVEL);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public ProfileItem newWeiboItem(String number, String name ,String weiboid, String avatarUrl, String location,int vipLevel) {
		return newProfileItem(number, name, weiboid, avatarUrl, AVATAR_TYPE_WEIBO, location,vipLevel);
	}
	public ProfileItem newProfileItem(String number, String name ,String weiboid, String avatarUrl, int avatarType, String location,int vipLevel) {
		return createProfileItem( number, name, weiboid, avatarUrl, avatarType, location,vipLevel);
	}
	
	public ProfileItem newDIYItem(String number, String name  , String location) {
		return createProfileItem( number, name, null, null, ProfileTable.AVATAR_TYPE_DIY, location,0);
	}
	
	private void createTable() {
		execQuery(CREATE_AVATAR_TABLE);
		if (!checkColumnExist(mSqliteDatabase, PROFILE, VIP_LEVEL)) {
			alterProfileTableAddVipLevel();
		}
	}

	public ArrayList<ProfileItem> getAllLocalProfileItem(){
		String QUERY_ALL = String.format("SELECT * FROM %s",PROFILE);
		ArrayList<ProfileItem> result = new ArrayList<ProfileItem>();
		resultListFromQuery(QUERY_ALL, result, cursorToProfileItem);
		return result;
	}
	/**
	 * Drops rows whose type is weibo (1) but whose weibo id is empty, i.e. weibo avatars without a
	 * bound account; getAllLocalUnbindProfileItem returns exactly those.
	 */
	public ArrayList<ProfileItem> getAllLocalBindProfileItem(){
		// 过滤掉 没有绑定的微博
		String QUERY_ALL = String.format("SELECT * FROM %s where not (%s='' and %s=1) ",PROFILE,WEIBO_ID,AVATAR_TYPE);
		ArrayList<ProfileItem> result = new ArrayList<ProfileItem>();
		resultListFromQuery(QUERY_ALL, result, cursorToProfileItem);
		return result;
	}

	public ArrayList<ProfileItem> getAllLocalUnbindProfileItem(){
		// 只取 没有绑定的微博
		String QUERY_ALL = String.format("SELECT * FROM %s where %s='' and %s=1 ",PROFILE,WEIBO_ID,AVATAR_TYPE);
		ArrayList<ProfileItem> result = new ArrayList<ProfileItem>();
		resultListFromQuery(QUERY_ALL, result, cursorToProfileItem);
		return result;
	}

	/**
	 * SQLite "LIMIT offset, count" form: start 20, count 10 hands rows 21–30 to the processor, and
	 * the result of execQuery is returned.
	 */
	public int processLocalProfileItems(CursorProcessor processor, Object argument,
			int start, int count) {
		
		String QUERY_ALL = String.format("SELECT * FROM %s LIMIT %d, %d",PROFILE, start, count);
		
		return execQuery(QUERY_ALL, processor, argument, null);
	}
	
	public int getProfileCount() {
		String QUERY_ALL = String.format("SELECT COUNT(%s) FROM %s",BaseColumns._ID,PROFILE);
		return getItemCount(QUERY_ALL);
	}	

	/**
	 * Never returns null: a number with no row yields a fresh number-only item that is not saved.
	 */
	public ProfileItem getLocalProfilItem(String num) {
		ProfileItem profile = getProfileItem(num);
		if (profile == null) {
			profile = new ProfileItem(num);
		}
		return profile;
	}	

	/**
	 * Null or empty numbers return null without querying. Single quotes are doubled for the SQL
	 * literal, so O'Neil is matched as 'O''Neil'.
	 */
	private ProfileItem getProfileItem(String num) {
		ProfileItem result = null;
		if (!TextUtils.isEmpty(num)) {
			String GET_PROFILE = String.format("SELECT * FROM %s where %s='%s'",PROFILE,NUMBER,num.replace("'", "''"));
			result = (ProfileItem) singleResultFromQuery(GET_PROFILE,
						cursorToProfileItem);
		}
		return result;	
	}

	/**
	 * The bound values follow the column list order; the row id is left for SQLite to assign.
	 */
	private void insert(ProfileItem prItem) {
		String INSERT_PING_BACK_ITEM = String
				.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?)",
						PROFILE,
						NUMBER,
						WEIBO_NAME,
						WEIBO_ID,
						AVATAR_URL,
						AVATAR_TYPE,
						LOCATION,
						VIP_LEVEL);
		
		execQuery(INSERT_PING_BACK_ITEM, new Object[]{prItem.number, prItem.weiboName,
				prItem.weiboId, prItem.avatarUrl,prItem.avatarType, prItem.location,prItem.vipLevel});
	}

	/**
	 * Rewrites every column except number, keyed by number. weiboId is listed last in both the SET
	 * clause and the argument array, so the placeholders line up.
	 */
	private void update(ProfileItem item) {
		
		String UPDATE_PROFILE = String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s='%s'",
				PROFILE, WEIBO_NAME, AVATAR_URL, AVATAR_TYPE, LOCATION, VIP_LEVEL,WEIBO_ID, NUMBER,
				item.number == null ? null : item.number.replace("'", "''"));
		
		execQuery(UPDATE_PROFILE, new Object[]{item.weiboName, item.avatarUrl, item.avatarType, item.location,item.vipLevel,item.weiboId});
	}
	
	/**
	 * The type is written as a quoted literal; the number gets the same quote doubling as
	 * getProfileItem.
	 */
	public void updateType(String number,int type){
		
		String UPDATE_PROFILE = String.format("UPDATE %s SET %s='%s' WHERE %s='%s'",
				PROFILE, AVATAR_TYPE, type, NUMBER, number == null ? null : number.replace("'", "''"));
		
		execQuery(UPDATE_PROFILE);
	}
	
	public void delete(int id) {
	}
	/**
	 * Deletes only the weibo and diy files; the local avatar file is kept.
	 */
	private synchronized void removeOldImage(String number){
		if (isAvatarBitmapExist(number,AVATAR_TYPE_WEIBO)) {
			FileUtil.deleteFile(this.getAvatarPath(number,AVATAR_TYPE_WEIBO));
		}
		if (isAvatarBitmapExist(number,AVATAR_TYPE_DIY)) {
			FileUtil.deleteFile(this.getAvatarPath(number,AVATAR_TYPE_DIY));
		}
	}

	
	/**
	 * Returns the previous row, or null when the number was new. Example: if the old row has type
	 * 100 and the new item arrives with type 1, the item is changed to 100 before the update.
	 * Image files are removed only for a new number or a changed URL, where null and "" count as
	 * equal.
	 */
	public ProfileItem insertOrUpdate(ProfileItem item) {
		ProfileItem oldItem = this.getProfileItem(item.number);		
		if (oldItem == null ) {
			// 删除本地老的图片
			this.removeOldImage(item.number);
			insert(item);
		} else {
			
			//避免本地头像 type 被设置成 网络头像类型 
			if (oldItem.avatarType == AVATAR_TYPE_LOCAL) {
				item.avatarType = AVATAR_TYPE_LOCAL;
			}
			update(item);
			
			//确保 url 在 null的时候 转换为‘’ 
			String oldAvatar = oldItem.avatarUrl == null  ? "" : oldItem.avatarUrl;
			String newAvatar = item.avatarUrl == null ? "" : item.avatarUrl;
			if (!newAvatar.equals(oldAvatar)) {
				// 删除本地老的图片
				this.removeOldImage(item.number);
			}
		}
		return oldItem;
	}

	/**
	 * Resolved once per instance from the current system's data root.
	 */
	private String PIC_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "avatar") ;
	
	public void saveWeiboAvatar(String num, byte[] data) {
		saveAvatar(num,AVATAR_TYPE_WEIBO,data);
	}
	
	public void saveDIYAvatar(String num, byte[] data) {
		saveAvatar(num,AVATAR_TYPE_DIY,data);
	}
	
	public void saveLocalAvatar(String num, byte[] data) {
		saveAvatar(num,AVATAR_TYPE_LOCAL,data);
	}

	/**
	 * Creates the directory before writing. It is synchronized on the table, like removeOldImage
	 * and the file read in loadAvatar, so writes and reads of one file do not overlap.
	 */
	public synchronized void saveAvatar(String num,int avatarType, byte[] data) {
		String path = getAvatarPath(num,avatarType);		
		FileUtil.createDirs(PIC_DIR);
		FileUtil.writeBytes(path, data);
	}
	
	/**
	 * Keyed by number alone, so a cached bitmap is returned whatever type is requested.
	 */
	private Map<String,WeakReference<Bitmap>> avatarCache = new ConcurrentHashMap<String,WeakReference<Bitmap>>();	
	
	/**
	 * Stores a reference even when the file is missing and the bitmap is null; a later lookup sees
	 * null and loads again. A null path (unknown type) skips the cache entirely.
	 */
	private Bitmap loadAvatar(String num, String path) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			synchronized(this){
				if (FileUtil.isFileExist(path)) {
					bitmap = BitmapFactory.decodeFile(path);
				}
			}			
			WeakReference<Bitmap> bitmapCache = new WeakReference<Bitmap>(bitmap);
			avatarCache.put(num, bitmapCache);
		}
		return bitmap;
	}

    public boolean isAvatarBitmapExist(String num, int type) {
        String path = getAvatarPath(num,type);
        return FileUtil.isFileExist(path);
    }

	/**
	 * Loads from disk when there is no entry or the weak reference has been cleared.
	 */
	public synchronized Bitmap getLocalAvatar(String num,int avatarType) {		
		WeakReference<Bitmap> bitmapCache = avatarCache.get(num);
		Bitmap bitmap = null;
		boolean needLoad = false;
		if (bitmapCache == null) {
			needLoad = true;			
		} else {			
			bitmap = bitmapCache.get();
			if (bitmap == null) {
				needLoad = true;
			}
		}
		if (needLoad) {	
			String path = getAvatarPath(num, avatarType);	
			bitmap = loadAvatar(num, path);
		} 
		return bitmap;
	}
	
	
	/**
	 * Bypasses the cache lookup and overwrites the entry, for use after a new file has been saved.
	 */
	public Bitmap updateLocalAvatar(String num,int type){
		String path = getAvatarPath(num, type);		
		return loadAvatar(num, path);
	}
	
	/**
	 * Example: type 1 with number "123" gives PIC_DIR joined with "weibo_123"; types other than 1,
	 * 3 and 100 give null.
	 */
	public String getAvatarPath(String num,int avatarType) {
		String path = null;
		switch (avatarType) {
		case AVATAR_TYPE_WEIBO:
			path = String.format("%s_%s", "weibo", num);
			break;
		case AVATAR_TYPE_DIY:
			path = String.format("%s_%s", "diy", num);
			break;
		case AVATAR_TYPE_LOCAL:
			path = String.format("%s_%s", "local", num);
			break;
		default:
			break;
		}
		if (path!= null) {
			path = Path.appendedString(PIC_DIR, path);
		}
		return path;
	}

	public void clearCache() {
		avatarCache.clear();
	}
	
	/**
	 * Builds items through createProfileItem, so stored type 2 comes back as DIY and null strings
	 * become "".
	 */
	public CursorConverter cursorToProfileItem = new CursorConverter() {
		
		public Object toObject(Cursor cur) {
			String number = cur.getString(cur.getColumnIndexOrThrow(NUMBER));
			String weiboName = cur.getString(cur.getColumnIndexOrThrow(WEIBO_NAME));
			String weiboId = cur.getString(cur.getColumnIndexOrThrow(WEIBO_ID));
			String avatarUrl = cur.getString(cur.getColumnIndexOrThrow(AVATAR_URL));
			int avatarType = cur.getInt(cur.getColumnIndexOrThrow(AVATAR_TYPE));
			String location = cur.getString(cur.getColumnIndexOrThrow(LOCATION));
			int vipLevel=cur.getInt(cur.getColumnIndexOrThrow(VIP_LEVEL));
			ProfileItem item = createProfileItem(number, weiboName, weiboId, avatarUrl, avatarType, location,vipLevel);			
			return item;
		}			
	};
}
