/*
 * Keeps a subclass-filled cache and tells registered listeners when it is ready, reloading only
 * after a content change marks it stale. refresh() either hands out the current data at once or
 * queues one load on a single worker thread, which runs cacheData() and then notifies listeners
 * with refresh set to true. startLoading() must be called before refresh() will load stale data;
 * forceRefresh() loads regardless.
 */
package com.chinamobile.contacts.im.data;

import android.content.Context;

import com.chinamobile.contacts.im.observer.BaseContentObserver;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CacheLoader<X> implements BaseContentObserver.OnContentChangeListener {
    protected Context mContext;
    protected volatile boolean mStarted = false;
    /**
     * Starts true, so the first refresh() after startLoading() queues a load instead of handing
     * out data never loaded.
     */
    protected volatile boolean mDataChanged = true;
    protected volatile boolean mLoading = false;
    protected volatile boolean mRefresh = true;
    /**
     * Incremented by each accepted content change; the load compares it before and after
     * cacheData() to detect changes that arrived during the load.
     */
    private volatile int mChangeCount = 0;
    
    /**
     * A single worker thread, so queued loads run one after another and never overlap.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final HashSet<OnCacheUpdatedListener<X>> mListeners = new HashSet<OnCacheUpdatedListener<X>>();
    
    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            if (!mLoading) {
                mLoading = true;
                int changeCount = mChangeCount;
                cacheData();
                // Cleared only after cacheData() returns, and only if no content change arrived
                // meanwhile, so a refresh() from here on hands out the cached data instead of reloading.
                if (changeCount == mChangeCount) {
                    mDataChanged = false;
                }
                mLoading = false;
                
                // Runs on the worker thread, so after a load listeners are called there.
                notifyListener(true);
            }
        }
    };

    public static void registerObserver(BaseContentObserver observer, BaseContentObserver.OnContentChangeListener listener) {
        if(observer != null) {
            observer.addOnContentChangeListener(listener);
        }
    }
    
    public interface OnCacheUpdatedListener<X> {
        void onCacheUpdated(X data, boolean refresh);
    }

    public void addOnCacheUpdatedListener(OnCacheUpdatedListener<X> listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }
    
    public void removeOnCacheUpdatedListener(OnCacheUpdatedListener<X> listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
    
    public void startLoading() {
        mStarted = true;
        
        refresh();
    }
    
    public void stopLoading() {
        mStarted = false;
    }

    public void interruptLoading() {
    }
    
    public abstract void cacheData();
    
    public abstract X getDataList();
    
    public abstract void clearCache();
    
    public void forceRefresh() {
        mExecutor.execute(mRun);
    }
    
    /**
     * Fresh data is handed to listeners synchronously on the calling thread with refresh false;
     * stale data is reloaded only once started, and otherwise stays stale until startLoading().
     */
    public void refresh() {
        if (!mDataChanged) {
            notifyListener(false);
        } else if (this.mStarted) {
            mExecutor.execute(mRun);
        }
    }
    
    public void notifyListener(boolean refresh) {
        // Data is fetched before taking the lock, then every listener is called while holding it,
        // so adding or removing a listener waits until all listeners have been called.
        X data = getDataList();
        synchronized (mListeners) {
            for (OnCacheUpdatedListener<X> l : mListeners) {
                l.onCacheUpdated(data, refresh);
            }
        }
    }
    
    @Override
    public void onContentChange(int whoObserver) {
        // After nextRefresh(false), exactly one change is skipped: the cache is marked fresh and
        // the flag is set back to true. Example: nextRefresh(false) followed by two changes
        // ignores the first, and the second triggers a load.
        if (mRefresh) {
            mChangeCount++;
            mDataChanged = true;
            refresh();
        } else {
            mDataChanged = false;
            mRefresh = true;
        }
    }
    
    public void nextRefresh(boolean isRefresh) {
        this.mRefresh = isRefresh;
    }
    
    public boolean isNextRefresh() {
        return this.mRefresh;
    }
    
    public ExecutorService getExecutorService(){
    	return mExecutor;
    }
    
}
