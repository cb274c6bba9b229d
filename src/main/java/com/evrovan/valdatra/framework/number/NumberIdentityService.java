package com.evrovan.valdatra.framework.number;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.app.phone.PhoneUtil;
import com.evrovan.valdatra.app.util.ContactService;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 号码身份识别服务
 * 留意：方法以doFetch开头的，都是直接联网操作，比较耗时间
 */
public class NumberIdentityService implements INumberIndentity,
		OnNetworkChangedListener {

	private static final String ADDRESS = "address";
	private static final String DATE_DESC = "DATE DESC";
	private static final Uri URI_CONVERSATION = Uri.parse("content://sms/");
	private static final String NUMBER_BATCH_INFO = Path.appendedString(
			ValdatraSystem.getCurrent().getDataRootDirectory(),
			"numberbatchinfo");
	
	private NetworkTaskInfo mTaskInfo;
	private PeriodicalNetworkTaskScheduler mTaskScheduler;
	private BatchNumberTable mBNTable;

	Runnable updateSmsTask = new Runnable() {
		@Override
		public void run() {
			updateSmsIcon();
		}
	};
	private AtomicBoolean isUploading = new AtomicBoolean(false);
	private AtomicBoolean newPicDownloaded = new AtomicBoolean(false);

	public NumberIdentityService(NetworkTaskInfo info, DB db) {
		mTaskInfo = info;
		mBNTable = new BatchNumberTable(db);
		mTaskScheduler = new PeriodicalNetworkTaskScheduler(
				new FetchBatchNumberInfoTask(), info.getPeriodMillis(),
				info.getTimeKeeperKey());
	}

	/**
	 * 获取所有的号码后用doFetch来上传，并将结果持久化到batchnumber表
	 */
	private void updateSmsIcon() {
		boolean acquired = isUploading.compareAndSet(false, true);
		try {
			// Only one caller runs the fetch at a time; a caller that finds the flag already set
			// skips straight to the finally block.
			if (acquired) {
				String numbers = getFetchedNumbers();
				JSONObject map = doFetch(numbers);
				// The response must hold a "data" object that maps each number to an info string;
				// if it is missing, the exception is caught below and nothing is stored.
				JSONObject datas = map.getJSONObject("data");

				for (@SuppressWarnings("unchecked")
				Iterator<String> keys = datas.keys(); keys.hasNext();) {
					String number = keys.next();
					if (number != null) {
						String info = datas.getString(number);
						mBNTable.insertOrUpdate(number, info);

					}
				}
			}
			// compareAndSetNewPic reads and clears this flag, so each set is reported to one
			// caller only.
			newPicDownloaded.set(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (acquired)
				isUploading.set(false);
		}
	}

	// fetch the batch info for the given numbers
	private JSONObject doFetch(String numbers) {
		URIBuilder uriBuilder = new URIBuilder(mTaskInfo.getHostApi());
		HttpService httpService = ValdatraSystem.getCurrent()
				.getService(HttpService.class);

		uriBuilder.addParam("nums", numbers);
		JSONObject object = null;
		try {
			object = httpService.fetchJsonByGet(uriBuilder.toURI());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private String getFetchedNumbers() {
		return getSmsNumber();
	}

	/**
	 * 获取短信中的号码（除去联系人中的号码，就是陌生号码）
	 */
	private String getSmsNumber() {

		// Result is comma-separated with a trailing comma, e.g. "n1,n2,"; it is empty when there
		// are no messages or the cursor is null.
		StringBuilder numbers = new StringBuilder();
		Cursor cursor = getThreadsCursor();

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				HashSet<String> hadNumber = new HashSet<String>();
				do {
					// The per-row catch skips one bad row and keeps reading the rest.
					try {
						String number = cursor.getString(cursor
								.getColumnIndexOrThrow(ADDRESS));
						// not in contact lists
						if (!TextUtils.isEmpty(number)) {
							// Duplicates are checked on the raw address, before normalization.
							if (!ContactService.isInContact(number)
									&& !hadNumber.contains(number)) {
								hadNumber.add(number);
								numbers.append(
										PhoneUtil.getNormalizedNumber(number))
										.append(",");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return numbers.toString();
	}

	private Cursor getThreadsCursor() {
		ContentResolver resolver = ValdatraSystem.getCurrent().getAppContext()
				.getContentResolver();
		// All messages, newest first, so numbers appear in order of most recent message.
		return resolver.query(URI_CONVERSATION, null, null, null, DATE_DESC);
	}

	@Override
	public void onNetworkChanged(INetworkStatus status) {
		if (status.wifiAvailable()) {
			try {
				// Scheduled fetches start only when Wi-Fi is available.
				mTaskScheduler.runAsync(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询batchnumber表 并获得该号码的info
	 */
	@Override
	public String getNumberInfo(String number) {
		// Empty or null numbers return null without querying the table.
		return TextUtils.isEmpty(number) ? null : mBNTable
				.findInfoByNumber(number);
	}

	/**
	 * The icon file is named by the MD5 of its URL, so numbers that share an icon URL share one
	 * file.
	 */
	private String getInfoIconPath(String url) {
		return Path.appendedString(NUMBER_BATCH_INFO,
				MD5Util.md5Encoding(url.getBytes()));
	}

	private boolean numberInfoAlreadyExist(String url) {
		return FileUtil.isFileExist(getInfoIconPath(url));
	}

	/**
	 * These icon file methods are synchronized on the service, so saves, loads and deletes never
	 * overlap.
	 */
	private synchronized void saveNumberIcon(String url, byte[] data) {
		// The directory may not exist yet, so it is created before each write.
		FileUtil.createDirs(NUMBER_BATCH_INFO);
		FileUtil.writeBytes(getInfoIconPath(url), data);
	}

	@Override
	public synchronized Bitmap loadIcon(String url) {
		Bitmap result = null;
		String path = getInfoIconPath(url);
		if (FileUtil.isFileExist(path)) {
			result = BitmapFactory.decodeFile(path);
		}
		return result;
	}

	private synchronized void deleteNumberIcon(String url) {
		if (numberInfoAlreadyExist(url))
			FileUtil.deleteFile(getInfoIconPath(url));
	}

	private byte[] downloadBytes(String url) {
		HttpService hs = ValdatraSystem.getCurrent().getService(
				HttpService.class);
		byte[] data = null;
		try {
			data = hs.fetchBytesByGet(new URI(url), new PlainCoding());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Null when the download fails.
		return data;
	}

	@Override
	public void doBatchFetchNumberAsync() {
		ThreadingService.getInst().cancelBackgroundTask(updateSmsTask,
				null);
		ThreadingService.getInst().runBackgroundTask(updateSmsTask);
	}

	@Override
	public boolean compareAndSetNewPic() {
		return newPicDownloaded.compareAndSet(true, false);
	}

	private class BatchNumberTable extends BaseTable {

		private static final String NUMBER = "number";
		private static final String INFO = "info";
		private static final String BATCH_NUMBER_TABLE = "batchnumber";
		private static final String KEY_ICON = "icon";

		public BatchNumberTable(DB db) {
			super(db);
			createTable();
		}

		private void createTable() {
			// IF NOT EXISTS lets the table be built each time the service is constructed; number
			// is not unique, so insertOrUpdate looks it up first.
			final String CREATE = String
					.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT)",
							BATCH_NUMBER_TABLE, "_id", NUMBER, INFO);

			execQuery(CREATE);
		}

		// doubles single quotes so values can be placed inside SQL string literals
		private String escape(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		public String findInfoByNumber(String number) {
			final String SELECT = String.format(
					"SELECT %s FROM %s WHERE %s = '%s'", INFO,
					BATCH_NUMBER_TABLE, NUMBER, escape(number));
			return stringFromQuery(SELECT);
		}

		/**
		 * A new number is inserted and its icon downloaded. Changed info is updated, and the icon
		 * is downloaded again only when the stored icon URL was non-empty and differs; the old
		 * file is deleted first. Unchanged info does nothing.
		 */
		public void insertOrUpdate(String number, String info) {
			boolean needDownloadPic = false;
			String oldInfo = findInfoByNumber(number);
			if (!TextUtils.isEmpty(oldInfo)) {
				if (!oldInfo.equals(info)) {
					try {
						String oldIcon = new JSONObject(oldInfo)
								.getString(KEY_ICON);
						String newIcon = new JSONObject(info).getString(KEY_ICON);
						if (!TextUtils.isEmpty(oldIcon)
								&& !oldIcon.equals(newIcon)) {
							needDownloadPic = true;
							deleteNumberIcon(oldIcon);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The update runs even when either info fails to parse as JSON.
					update(number, info);
				}
			} else {
				needDownloadPic = true;
				insert(number, info);
			}
			if (needDownloadPic) {
				try {
					String newIcon = new JSONObject(info).getString(KEY_ICON);
					if (!TextUtils.isEmpty(newIcon))
						saveNumberIcon(newIcon, downloadBytes(newIcon));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void insert(String number, String info) {
			final String INSERT = String
					.format("INSERT INTO %s (%s, %s) VALUES ('%s', '%s')",
							BATCH_NUMBER_TABLE, NUMBER, INFO, escape(number),
							escape(info));
			execQuery(INSERT);
		}

		public void update(String number, String info) {
			final String UPDATE = String.format(
					"UPDATE %s SET %s='%s' WHERE %s='%s'", BATCH_NUMBER_TABLE,
					INFO, escape(info), NUMBER, escape(number));
			execQuery(UPDATE);
		}
	}

	private class FetchBatchNumberInfoTask implements Callable<Boolean> {

		@Override
		public Boolean call() throws Exception {
			updateSmsIcon();
			return false;
		}

	}
}
