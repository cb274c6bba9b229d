package com.chinamobile.contacts.im.observer;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Content observer that tells its listeners which observer saw the change.
 */
public class BaseContentObserver extends ContentObserver {

    public interface OnContentChangeListener {
        void onContentChange(int whoObserver);
    }

    private final int mObserverId;

    private final CopyOnWriteArrayList<OnContentChangeListener> mListeners = new CopyOnWriteArrayList<OnContentChangeListener>();

    public BaseContentObserver(Handler handler, int observerId) {
        super(handler);
        mObserverId = observerId;
    }

    public void addOnContentChangeListener(OnContentChangeListener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void onChange(boolean selfChange) {
        for (OnContentChangeListener l : mListeners) {
            l.onContentChange(mObserverId);
        }
    }
}
