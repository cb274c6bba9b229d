/*
 * Loads call logs through MultiSimCardAccessor, keeps the latest list, and reloads it when the
 * call-log provider reports a change through the observer registered in the constructor.
 * onStartLoading() delivers any cached list at once and forces a background load when one is
 * needed; the task's result replaces the cache and is delivered as new. A separate one-off thread
 * can preload an initial list, which callers read through getInitData() once isInitLoaded() is
 * true.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.data.simcard.MultiSimCardAccessor;

import java.util.ArrayList;

public class CallLogLoader extends Loader<ArrayList<?>> {
    
    private static CallLogLoader sInstance;
	private Loader<ArrayList<?>>.ForceLoadContentObserver mObserver;
	private ArrayList<?> mData;
	private volatile ArrayList<?> mInitData;
    private Uri mLookupUri;
    private boolean mDestroyed;
    
    private LoadInitCompleteListener loadInitListener ;
	
	/**
	 * Static, so any caller can request one extra reload on the next onStartLoading(); the flag is
	 * cleared as soon as that reload is forced.
	 */
	public  static boolean isInterceptChangger = false;
	
	private volatile boolean isInitLoaded = false;
	
	public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new CallLogLoader(context, CallLog.Calls.CONTENT_URI);
        }
    }

    public static CallLogLoader getInstance() {
        if (sInstance == null) {
            init(App.getAppContext());
        }

        return sInstance;
    }
	
    public CallLogLoader(Context context, Uri aLookupUri) {
        super(context);

        mLookupUri = aLookupUri; 
        
        unregisterObserver();
        registerObserver();
    }
    
    public ArrayList<?> getInitData() {
        return mInitData;
	}

	public void clearInitData() {
		mInitData = null;
	}

	public boolean isInitLoaded() {
		return isInitLoaded;
	}

	/**
	 * Runs on a plain thread: the contact list is loaded before the call logs, and the listener is
	 * called on that same thread. If either load throws, the exception is only printed,
	 * isInitLoaded stays false and the listener is not called.
	 */
	public void startLoadInitData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					MultiSimCardAccessor.getInstance().loadContactList();
					mInitData = (ArrayList)MultiSimCardAccessor.getInstance().loadCallLogs(10,-1);
					isInitLoaded = true;
					if(loadInitListener != null){
						loadInitListener.onLoadInitComplete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	public void setInitLoadListener(LoadInitCompleteListener listener){
		loadInitListener = listener;
	}
	
	
    public ArrayList<?> getLogData() {
        return mData;
    }
    
	private void unregisterObserver() {
		if (mObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	private void registerObserver() {
		if (mObserver == null) {
			mObserver = new Loader.ForceLoadContentObserver();
		}

		getContext().getContentResolver().registerContentObserver(mLookupUri, false, mObserver);
    }
	
	public Uri getLookupUri() {
		return mLookupUri;
	}
	
    @Override
    protected void onStartLoading() {
        mDestroyed = false;
        if (mObserver == null) {
            registerObserver();
        }

        if (mData != null) {
            deliverResult(mData, false);
        }

        // Forces a load when a content change was recorded, when nothing is cached yet, or when
        // the static flag asks for one.
        if (takeContentChanged() || mData == null || isInterceptChangger) {
            forceLoad();
            isInterceptChangger = false;
        }
    }
    
	private final class LoadCallerTask extends AsyncTask<Void, Void, ArrayList<?>> {
	
			@Override
			protected ArrayList<?> doInBackground(Void... args) {
			return (ArrayList)MultiSimCardAccessor.getInstance().loadCallLogs(10, -1);
	}

		@Override
			protected void onPostExecute(ArrayList<?> result) {
				// After onReset, results from a task still running are dropped. mDestroyed is
				// set back when loading starts again.
				if (mDestroyed) {
					return;
			}
			
			if(result != null){
					// A null result keeps the old list. Otherwise the old list is emptied before
					// it is replaced, so any code still holding a previously delivered list sees
					// it become empty.
					if (mData != null) {
					mData.clear();
					mData = null;
				}
				
					mData = result;
					deliverResult(mData, true);
				}
			}
	}
	
    @Override
    protected void onForceLoad() {
    	LoadCallerTask loadTask = new LoadCallerTask();
    	loadTask.execute((Void[])null);
    }
    
    @Override
    protected void onReset() {
        unregisterObserver();
        mData = null;
        mDestroyed = true;
    }
    
	
    public static interface LoadInitCompleteListener{
    	public void onLoadInitComplete();
    }
}
