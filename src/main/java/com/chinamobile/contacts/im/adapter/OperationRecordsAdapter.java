/*
 * Lists operation records, one row each, with a date, a time and an action label. changeDataSource
 * swaps in a new list and notifies observers; getCount reports zero until a non-null list has been
 * supplied. getView inflates a row through newView, which stores a holder of the row's TextViews
 * as the view tag. bindView then copies the record into that holder and fills the views. The
 * context is held weakly, so the adapter does not keep it alive.
 */
package com.chinamobile.contacts.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.contacts.im.bean.OperationRecord;
import com.huawei.pisa.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OperationRecordsAdapter extends BaseAdapter {

    private WeakReference<Context> mContext;

    /**
     * Set only by changeDataSource, and true exactly when the current list is non-null.
     */
    private boolean mDataValid;
    /**
     * getView casts each element to OperationRecord, so the list must hold only that type.
     */
    private ArrayList<?> mObjects;
    private final Object mLock = new Object();

    public OperationRecordsAdapter(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public int getCount() {
        return (mDataValid && mObjects != null) ? mObjects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every row reports a null item and an id of 0, so callers cannot identify rows through
        // these methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = newView(mContext.get(), parent);
        } else {
            v = convertView;
        }
        // A position past the end of the list returns the row unbound, showing whatever it held
        // before.
        if (mObjects != null && mObjects.size() > position) {
            bindView(mContext.get(), v, parent, (OperationRecord) mObjects.get(position));
        }
        return v;
    }

    public void changeDataSource(ArrayList<?> arrayList) {
        synchronized (mLock) {
            // Only clearing the old reference happens under mLock; the new list is assigned and
            // observers are notified after the block.
            if (mObjects != null) {
                mObjects = null;
            }
        }
        mObjects = arrayList;
        // A null list marks the data invalid, so observers get notifyDataSetInvalidated and
        // getCount returns 0.
        mDataValid = mObjects != null ? true : false;
        if (mDataValid) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public View newView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated without a parent, so the layout parameters on the item's root are
        // not applied.
        final View view = inflater.inflate(R.layout.operation_records_item, null, false);
        findAndCacheViews(context, view);
        return view;
    }

    public void bindView(Context context, View view, ViewGroup parent, OperationRecord operationRecords) {
        final OprerationRecordsItemViews views = (OprerationRecordsItemViews) view.getTag();
        views.operationRecord = operationRecords;
        views.bind();
    }

    private void findAndCacheViews(Context context, View view) {
        OprerationRecordsItemViews views = new OprerationRecordsItemViews();
        views.dateView = (TextView) view.findViewById(R.id.date);
        views.timeView = (TextView) view.findViewById(R.id.time);
        views.actionView = (TextView) view.findViewById(R.id.action);
        // bindView reads this holder back with getTag, so every row passed to bindView must have
        // come from newView.
        view.setTag(views);
    }

    public final class OprerationRecordsItemViews {
        public TextView dateView;
        public TextView timeView;
        public TextView actionView;
        public OperationRecord operationRecord;

        public void bind() {

            dateView.setText(operationRecord.getDate());
            timeView.setText(operationRecord.getTime());
            // Code 0 shows the download label and 1 the upload label; any other code leaves the
            // action text from the record this recycled row showed before.
            switch (operationRecord.getOperation()) {
                case 0:
                    actionView.setText("下载");
                    break;
                case 1:
                    actionView.setText("上传");
                    break;
            }
        }
    }
}
