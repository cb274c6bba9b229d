package com.chinamobile.contacts.im.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small loader on the model of Android's: subclasses load in onStartLoading/onForceLoad and
 * hand results to deliverResult, which passes them to every registered listener on the calling
 * thread.
 */
public class Loader<D> {

    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data, boolean changed);
    }

    /**
     * Reports changes of the observed content to the loader that made it.
     */
    public final class ForceLoadContentObserver extends ContentObserver {
        public ForceLoadContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private final Context mContext;

    private final CopyOnWriteArrayList<OnLoadCompleteListener<D>> mListeners = new CopyOnWriteArrayList<OnLoadCompleteListener<D>>();

    private volatile boolean mStarted = false;

    private boolean mContentChanged = false;

    public Loader(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void registerListener(OnLoadCompleteListener<D> listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        mListeners.remove(listener);
    }

    public void deliverResult(D data, boolean changed) {
        for (OnLoadCompleteListener<D> l : mListeners) {
            l.onLoadComplete(this, data, changed);
        }
    }

    public void startLoading() {
        mStarted = true;
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void stopLoading() {
        mStarted = false;
        onStopLoading();
    }

    protected void onStopLoading() {
    }

    protected void onReset() {
    }

    /**
     * Returns whether the content changed while stopped, and clears that flag.
     */
    public synchronized boolean takeContentChanged() {
        boolean changed = mContentChanged;
        mContentChanged = false;
        return changed;
    }

    /**
     * A started loader reloads at once; a stopped one remembers the change for its next start.
     */
    public void onContentChanged() {
        if (mStarted) {
            forceLoad();
        } else {
            synchronized (this) {
                mContentChanged = true;
            }
        }
    }
}
