/*
 * Resolves navigation images in three ways. Fixed tables map color names, icon IDs and corner-mark
 * names to bundled drawables. Icons without a bundled drawable are read from files under the
 * navigationpic data directory, named by the MD5 of their URL, and missing files are fetched over
 * HTTP and saved there. downloadPicAsyc runs on the threading service and hands the decoded bitmap
 * to a callback, while getNavigationPic queues a save-only task on a lazily created cached thread
 * pool.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.search.PictureManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 导航图片管理器。
 * <p>负责管理导航块及子项内图片的获取，包括：</p>
 * <li>引导块背景图片</li>
 * <li>引导子项图标</li>
 * <li>引导子项角标图片</li>
 *
 * <p>且内部支持本地化管理，若本地存在图片则使用，否则从服务器获取</p>
 */
public class NavigationPicManager {
	
	private static NavigationPicManager INST = new NavigationPicManager();
    /**
     * Static fields are initialised in text order, so INST's constructor runs before this path is
     * set and must not use NAVIGATION_DIR.
     */
    private static final String NAVIGATION_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "navigationpic");
	private PictureManager.OnPictureDownloadFinished mPicDownloadNotificator;
	private Context mContext;
	private ExecutorService mPicDownloadExecutor;
	private IThreadingService mThread;
	private HashMap<String, Integer> iconBackMap;
	private HashMap<String, Integer> iconMap;
	private HashMap<String, Integer> cornorMap;

	private NavigationPicManager() {
		mContext = ValdatraSystem.getCurrent().getAppContext();
		mThread = ValdatraSystem.getCurrent().getService(
				IThreadingService.class);
		iconBackMap = new HashMap<String, Integer>();
		// Keys must match the item's background name exactly, case included. Unknown names fall
		// back to green in getBackImageResource.
		iconBackMap.put("BLUE", R.drawable.valdatra_navi_back_blue);
		iconBackMap.put("GREEN", R.drawable.valdatra_navi_back_green);
		iconBackMap.put("ORANGE", R.drawable.valdatra_navi_back_orange);
		iconBackMap.put("RED", R.drawable.valdatra_navi_back_red);
		
		iconMap = new HashMap<String, Integer>();
		// QUERY_BALANCE
		iconMap.put("QUERY_REMAINING", R.drawable.valdatra_query_remaining);
		iconMap.put("QUERY_DATA", R.drawable.valdatra_query_data);
		iconMap.put("CHARGE_CALL", R.drawable.valdatra_charge_call);
		iconMap.put("QUERY_PRESS", R.drawable.valdatra_query_press);
		// NEARBY
		iconMap.put("FOOD", R.drawable.valdatra_food);
		iconMap.put("HOTEL", R.drawable.valdatra_hotle);
		iconMap.put("TRAIN_PLANE", R.drawable.valdatra_train_plane);
		iconMap.put("BANK_INSURANCE", R.drawable.valdatra_back_insurance);
		iconMap.put("EXPRESS", R.drawable.valdatra_express);
		iconMap.put("CAR_RENTAL", R.drawable.valdatra_car_rental_designated);
		iconMap.put("BRAND_AFTER_SALES", R.drawable.valdatra_brand_after_sales);
		iconMap.put("HOT_LINE", R.drawable.valdatra_hot_line);
		// HOMELESS
		iconMap.put("HOUSE_RENTING", R.drawable.valdatra_house_renting);
		iconMap.put("JOB_HUNTING", R.drawable.valdatra_job_hunting );
		iconMap.put("HOUSE_KEEPING", R.drawable.valdatra_housekeeping);
		iconMap.put("ILLEGAL", R.drawable.valdatra_illegal);
		iconMap.put("GUAHAO", R.drawable.valdatra_guahao);
		cornorMap = new HashMap<String, Integer>();
		cornorMap.put("NEW", R.drawable.valdatra_cornor_mark_new);
		cornorMap.put("HOT", R.drawable.valdatra_cornor_mark_hot);
	}

	public static NavigationPicManager getINST() {
		return INST;
	}
	
	/**
	 * Returns null when the network is down or when the fetch throws or yields no bytes. Otherwise
	 * the bytes are saved and decoded. The 7000 argument is the fetch's timeout.
	 */
	private Bitmap downloadPic(String url){
	    Bitmap bitmap = null;
        INetworkStatusService net = ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
        if(net.currentNetworkStatus().isNetworkConnected()){
            HttpService svc = ValdatraSystem.getCurrent().getService(HttpService.class);
            byte[] buffer = null;
            try {
                URI uri = new URI(url);
                buffer = svc.fetchBytesByGet(uri, 7000, new PlainCoding());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saving and decoding hold the instance lock, which saveNavigationPic and
            // loadNavigationPic also take, so a load waits until a concurrent write of the same
            // file ends.
            synchronized (this) {
                
                if(buffer!=null&&buffer.length!=0){
                    saveNavigationPic(url,buffer);
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                }  
            }
        }
        return bitmap;
	}
	
	/**
	 * An empty URL reports null to the listener at once on the calling thread. Otherwise the fetch
	 * runs as a background task, and the listener receives the bitmap, or null on failure, from
	 * that task.
	 */
	public void downloadPicAsyc(final String url,final OnPicDownloaded lis){
	    if(TextUtils.isEmpty(url)){
            if(lis!=null)
                lis.OnComplete(null);
            return;
        }
	    mThread.runBackgroundTask(new Runnable(){
            @Override
            public void run() {
                Bitmap res = downloadPic(url);
                if(lis!=null)
                    lis.OnComplete(res);
            }
        });
	}

	/**
	 * 根据颜色标识获取对应的背景图片R文件。
	 * 
	 * <li>RED，红色
	 * <li>ORANGE，橙色
	 * <li>BLUE，蓝色
	 * <li>GREEN，绿色
	 * 
	 * @param COLOR 背景图片的颜色标识
	 * @return 对应背景图片的R资源ID
	 */
	public int getBackImageResource(String COLOR) {
		int result;
		// An empty or unknown color falls back to the green background. For example, "RED" gives
		// the red drawable, while "red" or null gives green.
		if (TextUtils.isEmpty(COLOR)) {
			return R.drawable.valdatra_navi_back_green;
		} else {
			Integer res = iconBackMap.get(COLOR);
			if (res != null) {
				result = res;
			} else {
				result = R.drawable.valdatra_navi_back_green;
			}
		}
		return result;
	}

	
	/**
	 * A bundled icon wins. Otherwise the cached file for the URL is used; when that file is
	 * absent, a download is queued and the default drawable is decoded now, so the downloaded
	 * image appears only on a later bind.
	 */
	public Bitmap getColorFrontIcon(String iconID, String url) {
		Bitmap result = null;
		int resId = getColorFrontImageResourceById(iconID);
		if (resId == 0) {
			result = getNavigationPic(url, true);
			resId = R.drawable.valdatra_navi_default;
		}
		if (result == null) {
			result = BitmapFactory.decodeResource(mContext.getResources(),
					resId);
		}
		return result;
	}
	
	/**
	 * Returns null for an unknown or null ID, which the adapters treat as no mark.
	 */
	public Integer getCornorMarkResuorce(String iconID){
		return cornorMap.get(iconID);
	}

	private int getColorFrontImageResourceById(String iconID) {
		if (!TextUtils.isEmpty(iconID)) {
			Integer res = iconMap.get(iconID);
			if (res != null) {
				return res;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Uses the same lookup as getColorFrontIcon but queues no download. isDefault records that the
	 * ID had no bundled drawable, whether or not a cached file was found, so the caller can start
	 * its own download.
	 */
	public BitmapWrapper getLightIcon(String iconID, String url) {
		Bitmap result = null; 
		BitmapWrapper w = new BitmapWrapper(false, null);
		int resId = getLightIconResource(iconID);
		if (resId == 0) {
			result = getNavigationPic(url, false);
			resId = R.drawable.valdatra_navi_default;
			w.setDefault(true);
		}
		if (result == null) {
			result = BitmapFactory.decodeResource(mContext.getResources(),
					resId);
		}
		w.setBitmap(result);
		return w;
	}
	
	private int getLightIconResource(String iconID) {
		if (!TextUtils.isEmpty(iconID)) {
			Integer res = iconMap.get(iconID);
			if (res != null) {
				return res;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * The pool is created on the first queued download. A cached pool starts a thread per
	 * concurrent task and reuses idle threads.
	 */
	private ExecutorService getPicDownloadExecutor() {
		if (mPicDownloadExecutor == null) {
			mPicDownloadExecutor = Executors.newCachedThreadPool();
		}
		return mPicDownloadExecutor;
	}
	
	@SuppressWarnings("unused")
	private void cancelPicDownload() {
		if (mPicDownloadExecutor != null) {
			mPicDownloadExecutor.shutdown();
			mPicDownloadExecutor = null;
		}
	}
	
	/**
	 * 从本地获取已有的导航块图片或者联网获取新的导航块图片
	 * @param url
	 * @param download
	 * @return
	 */
	private Bitmap getNavigationPic(String url, boolean download) {
		Bitmap result = null;
		if (!TextUtils.isEmpty(url)) {
			// If the file exists but fails to decode, null is returned and no new download is
			// queued.
			if (FileUtil.isFileExist(getNavigationPicDir(url))) {
				result = loadNavigationPic(url);
			} else if(download) {
				getPicDownloadExecutor().execute(
						new DownloadNavigationPicTask(url));
			}
		}
		return result;
	}

	/**
	 * 获取保存图片的本地路径
	 * @param url
	 * @return
	 */
	private String getNavigationPicDir(String url) {
		// The file name is the MD5 of the URL bytes, so both download paths write the same URL to
		// the same file.
		return Path.appendedString(NAVIGATION_DIR, MD5Util.md5Encoding(url.getBytes()));
	}

	/**
	 * 加载本地导航块图片的方法
	 * @param url
	 * @return
	 */
	private synchronized Bitmap loadNavigationPic(String url) {
		String path = getNavigationPicDir(url);
		return loadPic(path);
	}
	
	private Bitmap loadPic(String path) {
		Bitmap result = null;
		if (FileUtil.isFileExist(path)) {
			result = BitmapFactory.decodeFile(path);
		}
		return result;
	}

	/**
	 * 从网络下载导航块图片
	 * @param url
	 * @return
	 */
	private byte[] downloadBytes(String url) {
		HttpService hs = ValdatraSystem.getCurrent().getService(
				HttpService.class);
		byte[] data = null;
		try {
			// Unlike downloadPic, this call passes no timeout and checks no network state.
			// Exceptions other than the two caught here propagate out of doWork.
			data = hs.fetchBytesByGet(new URI(url), new PlainCoding());
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (URISyntaxException e) {
		    e.printStackTrace();
		}
		return data;
	}

	/**
	 * 保存新下载的导航块图片
	 * @param url
	 * @param data
	 */
	private synchronized void saveNavigationPic(String url, byte[] data) {
		// The directory is created before each write so that a save still works when the directory
		// does not exist yet.
		FileUtil.createDirs(NAVIGATION_DIR);
		FileUtil.writeBytes(getNavigationPicDir(url), data);
	}

	public void setPicDownloadNotificator(PictureManager.OnPictureDownloadFinished notificator) {
		this.mPicDownloadNotificator = notificator;
	}
	
	
	/**
	 * Carries the chosen bitmap and whether it came from the no-bundled-icon path.
	 */
	static class BitmapWrapper {
		private boolean isDefault;
		private Bitmap bitmap;
		public BitmapWrapper(boolean isDefault, Bitmap bitmap) {
			super();
			this.isDefault = isDefault;
			this.bitmap = bitmap;
		}
		/**
		 * @return the isDefault
		 */
		public boolean isDefault() {
			return isDefault;
		}
		/**
		 * @param isDefault the isDefault to set
		 */
		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
		/**
		 * @return the bitmap
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}
		/**
		 * @param bitmap the bitmap to set
		 */
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		
	}
	
	/**
	 * Callback for downloadPicAsyc. It is called on the background task, or on the caller's thread
	 * when the URL is empty.
	 */
	interface OnPicDownloaded{
	    public void OnComplete(Bitmap bitmap);
	}
	
	
	/**
	 * 从网络下载导航块图片的后台任务。
	 * <p>承载从网络下载图片，并存储到本地的过程，但过程中不直接显示在界面上。</p>
	 * 
	 */
	private class DownloadNavigationPicTask extends
			BackgroundTask<Void> {

		private String url;
		public DownloadNavigationPicTask(String url) {
			this.url = url;
			// The task only writes the file and returns null; the picture is picked up by a later
			// getNavigationPic lookup.
			setIsOnewayTask(true);
		}

		@Override
		protected Void doWork() throws Exception {

			byte[] data = downloadBytes(url);
			// An empty or failed fetch writes nothing, so the next lookup for that URL queues
			// another download.
			if (data != null && data.length != 0) {
				saveNavigationPic(url, data);
			}
			return null;
		}

	}
}
