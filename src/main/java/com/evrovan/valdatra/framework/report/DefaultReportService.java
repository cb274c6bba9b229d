/*
 * Sends typed report messages to one host API by HTTP POST, either directly, on a background task,
 * or with a database cache for failed sends. Registered items are polled on each network change.
 * onNetworkChanged records the status and asks the SingletonTaskScheduler to run doReport.
 * doReport first resends cached messages grouped per type, then posts each item's content if that
 * item says it is due. A post counts as successful only when the response text contains success,
 * in any case. Caching happens only when the constructor taking a DB was used.
 */
package com.evrovan.valdatra.framework.report;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.coding.AbstractCoding;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.HostApiInfo;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.SingletonTaskScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultReportService implements IReportService,
		OnNetworkChangedListener {
	private HostApiInfo mHostApiInfo;
	private ArrayList<IReportItem> mReportItems;
	private SingletonTaskScheduler mScheduler;
	/**
	 * Holds the latest status set by onNetworkChanged, so the scheduled task reads the most recent
	 * value when it actually runs.
	 */
	private AtomicReference<INetworkStatus> mCurNS = new AtomicReference<INetworkStatus>(null);
	/**
	 * Passed to URIBuilder for the request URL, while the POST body is sent with PlainCoding.
	 */
	private AbstractCoding mCoding = new Base64CryptoCoding();
	private IThreadingService mThreadSvc;
	private ReportMSGCacheTable mCacheTable;
	
	public DefaultReportService(HostApiInfo hostApiInfo, IThreadingService threadSvc){
		mReportItems = new ArrayList<IReportItem>();
		mHostApiInfo = hostApiInfo;
		mScheduler = new SingletonTaskScheduler(new Callable<Boolean>(){

			@Override
			public Boolean call() throws Exception {
				doReport(mCurNS.get());
				return true;
			}});
		mThreadSvc = threadSvc;
	}
	
	/**
	 * Only this constructor creates the cache table. With the other constructor,
	 * sendReportWithCache drops failed messages and doReport skips resending.
	 */
	public DefaultReportService(HostApiInfo hostApiInfo ,DB db, IThreadingService threadSvc){
		this(hostApiInfo, threadSvc);
		mCacheTable = new ReportMSGCacheTable(db);
	}
	
	@Override
	public void register(PeriodicalReportItem reportItem) {
		mReportItems.add(reportItem);
	}

	public void doReport(INetworkStatus ns){
		if(mCacheTable != null){
			sendCacheReport();
		}
		// Each item is wrapped in its own catch, so one failing item does not stop the items after
		// it.
		for (IReportItem item : mReportItems){
			try {
				reportItem(ns, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void sendCacheReport(){
		try{
			ReportCacheItem[] posts = mCacheTable.getReportMessage();
			if(posts != null && posts.length > 0){
				for (int i = 0 ; i < posts.length; i++) {
					ReportCacheItem item = posts[i];
					if (item != null && ! TextUtils.isEmpty(item.content)) {
						try{
							// The cached type comes back as a string map key, so it is parsed
							// here. On success, every row id merged into this item is deleted; on
							// failure, the rows stay for the next doReport.
							boolean result = sendReport(Integer.parseInt(item.type), item.content);
							if (result && mCacheTable != null) {
								mCacheTable.deleteCacheItems(item.ids);
							}
						}catch(NumberFormatException e){
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void reportItem(INetworkStatus ns, IReportItem item){
		try{
			if(item.canReport(ns)){
				Pair<Integer, String> postContent = item.getPostContent();
				if(postContent != null && !TextUtils.isEmpty(postContent.second)){
					boolean postResult = doPost(postContent.first,
							postContent.second);
					// A PeriodicalReportItem moves its time keeper only on success, so a failed
					// post is retried the next time the item is due.
					item.onPostResult(postResult);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkChanged(INetworkStatus status) {
		mCurNS.set(status);
		mScheduler.runAsync();
	}
	
	private boolean doPost(int type, String content) throws IOException{
		HttpService svc =ValdatraSystem.getCurrent().getService(HttpService.class);
		URIBuilder builder = new URIBuilder(mHostApiInfo.getHost(), mHostApiInfo.getAPI(), mCoding);
		builder.addParam("type", Integer.toString(type));
		HashMap<String, String> kv = new HashMap<String, String>();
		kv.put("message", content);
		String result = svc.fetchStringByPost(builder.toURI(), kv, new PlainCoding());
		// The body is lowercased first, so SUCCESS or Success both pass; an empty body counts as
		// failure.
		return !TextUtils.isEmpty(result) && result.toLowerCase().contains("success");
	}
	
	@Override
	public boolean sendReport(int type, String content) throws IOException {
		return doPost(type, content);
	}
	
	@Override
	public boolean sendReportWithCache(int type, String content){
		boolean result = false;
		try {
			result = doPost(type, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed post, whether it threw or returned false, is stored for the next doReport when
		// a cache table exists.
		if (!result) {
			cache(type, content);
		}		
		return result;
	}

	private void cache(int type, String content){
		if(mCacheTable != null){
			mCacheTable.insertReportCache(type, content);
		}
	}
	
	@Override
	public void sendReportAsync(final int type, final String content) {
		mThreadSvc.runBackgroundTask(new Runnable(){
			@Override
			public void run() {
				// The result and any exception are discarded, so callers of the async form get no
				// outcome.
				try {
					sendReport(type , content);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void sendReportWithCacheAsync(final int type, final String content) {
		mThreadSvc.runBackgroundTask(new Runnable(){
			@Override
			public void run() {
				try {
					sendReportWithCache(type, content);
				} catch (Exception e) {
				}
			}
		});
	}
}
