/*
 * Stores partner records in the partner SQLite table and caches each partner's icon as a file
 * named by the MD5 of its URL, under partnerpic in the data root. insertOrUpdate looks up
 * partner_id to choose between insert and update, and downloads the icon when the row is new or
 * its URL has changed. Advert and promotion texts are arrays in memory and a single SPLITER-joined
 * string in the table. PartnerItem reads its icon back from the cache, or falls back to a drawable
 * from defaultIcon.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.MD5;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class PartnerTable extends BaseTable implements BaseColumns {
	private static final String PARTNER = "partner";
	private static final String PARTNER_ID = "partner_id";
	private static final String PARTNER_NAME = "partner_name";
	private static final String PARTNER_ICON = "partner_icon";
	private static final String PARTNER_ADV = "partner_adv";
	private static final String PARTNER_PROM = "partner_prom";
	private static final String PARTNER_RATABLE = "partner_ratable";
	private static final String PARTNER_SOURCE = "partner_source";
	private static final String PARTNER_RATINGTYPE = "partner_rating_type";
	private static final String PARTNER_CTYPE = "partner_c_type";
	private static final String CREATE_PARTNER_TABLE = String
			.format(
					"CREATE TABLE IF NOT EXISTS %s ( %s INTEGER PRIMARY KEY, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)",
					PARTNER, _ID, PARTNER_ID, PARTNER_NAME, PARTNER_ICON,
					PARTNER_ADV, PARTNER_PROM, PARTNER_RATABLE, PARTNER_SOURCE);
	/**
	 * Written after every element, so ["a","b"] is stored as "a_____b_____"; String.split drops
	 * the trailing empty piece when the string is read back.
	 */
	public static String SPLITER = "_____";

	/**
	 * Maps partner id to drawable resource id for use when no downloaded icon exists; a missing
	 * entry or 0 means there is no fallback.
	 */
	private Map<Integer, Integer> defaultIcon;
	
	public PartnerTable(DB db, Map<Integer, Integer> _defaultIcon) {
		super(db);
		defaultIcon = _defaultIcon;
		// The create statement has no rating-type or c-type columns; when the previous version is
		// 22 or less, both are added by ALTER TABLE here.
		int preVersion = db.getPreviousVersion();
		this.createTable();
		if(preVersion <= 22){
			addRatingTypeTable();
		}
	}

	public PartnerItem newPartnerItem(int partnerId, String partnerName,
			String parnterIcon, String partnerAdv, String partnerProm,
			int partnerRatable, String source, int ratingType, int cType) {
		return new PartnerItem(partnerId, partnerName, parnterIcon, partnerAdv,
				partnerProm, partnerRatable, source, ratingType, cType);
	}

	public void createTable() {
		this.execQuery(CREATE_PARTNER_TABLE);
	}

	public void addRatingTypeTable() {
		final String ADD_RATINGTYPE = String
				.format("ALTER TABLE %s add %s INTEGER", PARTNER,
						PARTNER_RATINGTYPE);
		this.execQuery(ADD_RATINGTYPE);
		final String ADD_CTYPE = String.format("ALTER TABLE %s add %s INTEGER",
				PARTNER, PARTNER_CTYPE);
		this.execQuery(ADD_CTYPE);
	}

	/**
	 * Existing rows get either a full update or one that keeps the stored adv and prom texts. The
	 * icon is fetched again only when the URL changed, with null counting as empty, so an old null
	 * and a new "" trigger no download.
	 */
	public void insertOrUpdate(PartnerItem item, boolean updateAdvProm) {
		PartnerItem oldItem = this.getPartnerById(item.partnerId);
		if (oldItem == null) {
			this.insert(item);
			this.doDownload(item.partnerIcon);
		} else {
			if (updateAdvProm)
				update(item);
			else
				updateWithoutAdv(item);
			String oldUrl = oldItem.partnerIcon == null ? "" : oldItem.partnerIcon;
			String url = item.partnerIcon == null ? "" : item.partnerIcon;
			if (!url.equals(oldUrl))
				this.doDownload(url);
		}
	}

	public PartnerItem getPartnerById(int partnerId) {
		// The id is an int formatted into the SQL text; the method returns null when no row
		// matches.
		final String QUERY_BY_ID = String.format(
				"SELECT * FROM %s WHERE %s=%d", PARTNER, PARTNER_ID, partnerId);
		Object result = this.singleResultFromQuery(QUERY_BY_ID,
				cursorToPartnerItem);
		if (result == null)
			return null;
		return (PartnerItem) result;
	}

	public ArrayList<PartnerItem> getPartners() {
		final String QUERY_ALL = String.format("SELECT * FROM %s", PARTNER);
		ArrayList<PartnerItem> result = new ArrayList<PartnerItem>();
		this.resultListFromQuery(QUERY_ALL, result, cursorToPartnerItem);
		return result;
	}

	private void insert(PartnerItem item) {
		final String INSERT_PARTNERITEM = String
				.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
						PARTNER, PARTNER_ID, PARTNER_NAME, PARTNER_ICON,
						PARTNER_ADV, PARTNER_PROM, PARTNER_RATABLE,
						PARTNER_SOURCE,PARTNER_RATINGTYPE, PARTNER_CTYPE);
		// Errors from the insert are printed and swallowed, so insertOrUpdate still goes on to
		// download the icon.
		try {
			this.execQuery(INSERT_PARTNERITEM, new Object[] {
					item.partnerId,
					item.partnerName,
					item.partnerIcon,
					item.getConstractedAdv(),
					item.getConstractedProm(),
					item.isRatable ? 1 : 0,
					item.getSource(),
					item.getRatingType(),
					item.getCType()
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void update(PartnerItem item) {
		final String UPDATE_PARTNERITEM = String
				.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?",
						PARTNER, PARTNER_NAME, PARTNER_ICON, PARTNER_ADV,
						PARTNER_PROM, PARTNER_RATABLE, PARTNER_SOURCE,PARTNER_RATINGTYPE,
						PARTNER_CTYPE, PARTNER_ID);
		this.execQuery(UPDATE_PARTNERITEM, new Object[] {item.partnerName,
						item.partnerIcon,
						item.getConstractedAdv(),
						item.getConstractedProm(),
						item.isRatable ? 1 : 0,
						item.getSource(),
						item.getRatingType(), item.getCType(),
						item.getPartnerId()});
	}

	private void updateWithoutAdv(PartnerItem item) {
		// Leaves partner_adv and partner_prom as stored and overwrites every other column.
		final String UPDATE_PARTNERITEM = String.format(
				"UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?",
				PARTNER, PARTNER_NAME, PARTNER_ICON, PARTNER_RATABLE,
				PARTNER_SOURCE, PARTNER_RATINGTYPE,PARTNER_CTYPE, PARTNER_ID);
		this.execQuery(UPDATE_PARTNERITEM, new Object[] { item.partnerName,
				item.partnerIcon, item.isRatable ? 1 : 0, item.getSource(),
				item.getRatingType(), item.getCType(), item.getPartnerId() });
	}

	private void doDownload(String url) {
		// Skips empty URLs. Any fetch exception or an empty body means nothing is written, so the
		// icon stays absent until a later download succeeds.
		if (TextUtils.isEmpty(url))
			return;
		HttpService md = ValdatraSystem.getCurrent().getService(
				HttpService.class);
		byte[] bs = null;
		try {
			bs = md.fetchBytesByGet(new URI(url), 7000, new PlainCoding());
		} catch (Exception ex) {
		}
		if (bs == null || bs.length == 0) {
			return;
		}
		savePartnerLogo(url, bs);
	}

	private String getPicDir() {
		return Path.appendedString(ValdatraSystem.getCurrent()
				.getDataRootDirectory(), "partnerpic");
	}

	/**
	 * Shares the table's lock with loadPartnerLogo, so a logo file is not read while it is being
	 * written.
	 */
	private synchronized void savePartnerLogo(String url, byte[] bs) {
		FileUtil.createDirs(getPicDir());
		FileUtil.writeBytes(getPartnerLogo(url), bs);
	}

	private synchronized Bitmap loadPartnerLogo(int partnerId,
			String urlOrDefaultIconId) {
		// Returns null for an empty URL, for a missing file, or when BitmapFactory cannot decode
		// the file.
		if (TextUtils.isEmpty(urlOrDefaultIconId))
			return null;
		String path = getPartnerLogo(urlOrDefaultIconId);
		if (FileUtil.isFileExist(path))
			return BitmapFactory.decodeFile(path);
		return null;
	}

	private String getPartnerLogo(String partnerLogoUrl) {
		// Each URL maps to one fixed file name, so a changed URL is cached as a new file.
		return Path.appendedString(getPicDir(),
				MD5.encode(partnerLogoUrl.getBytes()));
	}

	/**
	 * Reads every column by name with getColumnIndexOrThrow, so a table without
	 * partner_rating_type or partner_c_type makes it throw.
	 */
	public BaseTable.CursorConverter cursorToPartnerItem = new BaseTable.CursorConverter() {
		public Object toObject(Cursor cursor) {
			int partnerId = cursor.getInt(cursor
					.getColumnIndexOrThrow(PARTNER_ID));
			String partnerName = cursor.getString(cursor
					.getColumnIndexOrThrow(PARTNER_NAME));
			String partnerIcon = cursor.getString(cursor
					.getColumnIndexOrThrow(PARTNER_ICON));
			String partnerAdv = cursor.getString(cursor
					.getColumnIndexOrThrow(PARTNER_ADV));
			String partnerProm = cursor.getString(cursor
					.getColumnIndexOrThrow(PARTNER_PROM));
			int partnerRatable = cursor.getInt(cursor
					.getColumnIndexOrThrow(PARTNER_RATABLE));
			String source = cursor.getString(cursor
					.getColumnIndexOrThrow(PARTNER_SOURCE));
			int ratingType = cursor.getInt(cursor
					.getColumnIndexOrThrow(PARTNER_RATINGTYPE));
			int cType = cursor.getInt(cursor
					.getColumnIndexOrThrow(PARTNER_CTYPE));
			return new PartnerItem(partnerId, partnerName, partnerIcon,
					partnerAdv, partnerProm, partnerRatable, source, ratingType, cType);
		}
	};

	/**
	 * Non-static, so getLogo can use the enclosing table's defaultIcon and logo cache. The adv and
	 * prom strings are split on SPLITER at construction, and an empty or null string gives an
	 * empty array.
	 */
	public class PartnerItem {
		private int ratingType = 0;
		private int cType = 0;
		private int partnerId;
		private String partnerName;
		private String partnerIcon;
		private String[] partnerAdv;
		private String[] partnerProm;
		private boolean isRatable;
		private String source;

		public PartnerItem(int partnerId, String partnerName,
				String parnterIcon, String partnerAdv, String partnerProm,
				int partnerRatable, String source, int ratingType, int cType) {
			this.partnerId = partnerId;
			this.partnerName = partnerName;
			this.partnerIcon = parnterIcon;
			this.partnerAdv = TextUtils.isEmpty(partnerAdv) ? new String[0]
					: partnerAdv.split(SPLITER);
			this.partnerProm = TextUtils.isEmpty(partnerProm) ? new String[0]
					: partnerProm.split(SPLITER);
			this.isRatable = partnerRatable != 0;
			this.source = source;
			this.ratingType = ratingType;
			this.cType = cType;
		}

		public int getPartnerId() {
			return partnerId;
		}

		public String getPartnerName() {
			return partnerName;
		}

		public String getAdv() {
			return getRandomString(partnerAdv);
		}

		public String getPartnerProm() {
			return getRandomString(partnerProm);
		}

		public boolean isRatable() {
			return isRatable;
		}
		
		public void setRatingType(int ratingType){
			this.ratingType = ratingType;
		}
		
		public int getRatingType(){
			return this.ratingType;
		}
		
		public int getCType(){
			return this.cType;
		}

		/**
		 * Prefers the downloaded icon, then the default resource for this partner id, and returns
		 * null when neither exists. The default drawable is cast to BitmapDrawable.
		 */
		public BitmapDrawable getLogo() {
			BitmapDrawable result = null;
			Bitmap bm = loadPartnerLogo(partnerId, partnerIcon);
			if (bm != null)
				result = new BitmapDrawable(bm);
			else {
				Integer defaultId = defaultIcon.get(partnerId);
				if (defaultId != null && defaultId != 0)
					result = (BitmapDrawable) ValdatraSystem
							.getCurrent()
							.getAppContext()
							.getResources()
							.getDrawable(defaultId);
			}
			return result;
		}

		/**
		 * Picks one element at random with a fresh Random; returns null for a null or empty array,
		 * such as a partner with no adv texts.
		 */
		private String getRandomString(String[] args) {
			String result = null;

			if (args != null && args.length > 0) {
				Random r = new Random();
				int count = args.length;
				int index = r.nextInt(count);
				result = args[index];
			}

			return result;
		}

		public String getConstractedAdv() {
			return getConstractedString(partnerAdv);
		}

		public String getConstractedProm() {
			return getConstractedString(partnerProm);
		}

		public String getLogoUrl() {
			return this.partnerIcon;
		}

		/**
		 * Reverses the constructor's split: an empty array gives "" and ["x"] gives "x_____".
		 */
		private String getConstractedString(String[] strs) {
			StringBuilder sb = new StringBuilder();
			for (String s : strs) {
				sb.append(s).append(SPLITER);
			}

			return sb.toString();
		}

		public String getSource() {
			return source;
		}
	}
}
