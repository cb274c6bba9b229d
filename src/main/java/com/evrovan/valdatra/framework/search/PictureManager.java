package com.evrovan.valdatra.framework.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.INetworkStatusService;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Logos of search results. A logo is taken from memory or its file, else downloaded in the
 * background; the caller is told when a download has finished so it can show the results again.
 * Kept logos (e.g. operators, partners) stay on disk; temporary ones (e.g. merchants) go with
 * {@link #deleteTempPics()}.
 */
public class PictureManager {
	private static final String KEEP_DIR = "merchantpic";
	private static final String TEMP_DIR = "merchantpic_temp";
	private static final int DOWNLOAD_TIMEOUT = 7000;

	public interface OnPictureDownloadFinished {
		void notifyPictureDownloaded();
	}

	private final Map<String, Bitmap> mKeptPics = new HashMap<String, Bitmap>();
	private final Map<String, Bitmap> mTempPics = new HashMap<String, Bitmap>();
	private final Set<String> mDownloading = new HashSet<String>();

	/**
	 * The logo at url, or null when it is not here yet (a download is then started, and lis is
	 * told on the UI thread when it has finished). keep: the logo is kept on disk for good.
	 */
	public Bitmap getmearchantLogo(final String url, final boolean keep,
			final OnPictureDownloadFinished lis) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Map<String, Bitmap> cache = keep ? mKeptPics : mTempPics;
		synchronized (this) {
			Bitmap bmp = cache.get(url);
			if (bmp != null) {
				return bmp;
			}
			String path = getPicPath(url, keep);
			if (FileUtil.isFileExist(path)) {
				bmp = BitmapFactory.decodeFile(path);
				if (bmp != null) {
					cache.put(url, bmp);
					return bmp;
				}
			}
			if (!mDownloading.add(url)) {
				return null;
			}
		}
		ThreadingService.getInst().runBackgroundTask(new Runnable() {
			public void run() {
				boolean ok = download(url, keep);
				synchronized (PictureManager.this) {
					mDownloading.remove(url);
				}
				if (ok && lis != null) {
					ThreadingService.getInst().runForegroundTask(new Runnable() {
						public void run() {
							lis.notifyPictureDownloaded();
						}
					});
				}
			}
		});
		return null;
	}

	/**
	 * Drops the temporary logos from memory and disk.
	 */
	public void deleteTempPics() {
		synchronized (this) {
			mTempPics.clear();
			FileUtil.deleteFolder(getDir(false));
		}
	}

	private boolean download(String url, boolean keep) {
		INetworkStatusService net = ValdatraSystem.getCurrent().getService(
				INetworkStatusService.class);
		if (!net.currentNetworkStatus().isNetworkConnected()) {
			return false;
		}
		byte[] data = null;
		try {
			HttpService http = ValdatraSystem.getCurrent().getService(HttpService.class);
			data = http.fetchBytesByGet(new URI(url), DOWNLOAD_TIMEOUT, new PlainCoding());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (data == null || data.length == 0) {
			return false;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return false;
		}
		synchronized (this) {
			FileUtil.createDirs(getDir(keep));
			FileUtil.writeBytes(getPicPath(url, keep), data);
			(keep ? mKeptPics : mTempPics).put(url, bmp);
		}
		return true;
	}

	private String getDir(boolean keep) {
		return Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(),
				keep ? KEEP_DIR : TEMP_DIR);
	}

	private String getPicPath(String url, boolean keep) {
		return Path.appendedString(getDir(keep), MD5Util.md5Encoding(url.getBytes()));
	}
}
