/*
 * Counts contacts either on the phone or in the cloud account and reports the figure to an
 * optional TextView and listener. Callers use the chained setters before execute. For remote
 * queries, onPreExecute shows a "/..." placeholder and doInBackground calls NetworkUtilities with
 * auth. onPostExecute turns the integer into a label: -1 marks a poor network and -2 logs the user
 * out. The listener gets the raw action and result last.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.icloud.im.sync.model.Auth;

public class AsyncQueryContactCountTask extends
        AsyncTask<Integer, Void, Integer> {
    public static final int ACTION_CONTACT_QUERY_COUNT_LOCAL = 0;
    public static final int ACTION_CONTACT_QUERY_COUNT_REMOTE = 1;
    /**
     * Compared with == against int constants, so it is unboxed; any value other than 0 or 1 makes
     * the task return -1 and notify only the listener.
     */
    private Integer action;
    private Context ctx;
    private Handler mHandler;
    private ContactAccessor mAccessor;
    /**
     * Previous remote count from setOldContactCounts, 0 if never set. A remote query without a
     * handler overwrites it with the fresh result, and onPostExecute falls back to it when the new
     * result is a negative error.
     */
    private int mRemoteContactCounts;
    private TextView tv_contact_counts;
    private SyncQueryResultListener listener;
    private Auth auth;

    public AsyncQueryContactCountTask setSyncQueryResultListener(
            SyncQueryResultListener listener) {
        this.listener = listener;
        return this;
    }

    public AsyncQueryContactCountTask(Context ctx, Integer action) {
        super();
        this.action = action;
        this.ctx = ctx;
    }

    public AsyncQueryContactCountTask setTextView(TextView v) {
        tv_contact_counts = v;
        return this;
    }

    public AsyncQueryContactCountTask setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }
    
    public AsyncQueryContactCountTask setAuth(Auth auth) {
        this.auth = auth;
        return this;
    }

    public AsyncQueryContactCountTask setContactAccessor(ContactAccessor accessor) {
        mAccessor = accessor;
        return this;
    }

    public AsyncQueryContactCountTask setOldContactCounts(int count) {
        mRemoteContactCounts = count;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // Only the not-logged-in, failed or empty label is replaced, so an existing count stays
        // visible while the new one loads.
        if (action == ACTION_CONTACT_QUERY_COUNT_REMOTE
                && tv_contact_counts != null) {
            if (isEqualText("/未登录")
                  || isEqualText("/查询失败")
                  || isEqualText("")) {
                updateTextView("/...");
            }
        }
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Stays -1 when ctx is null or the network is off, which onPostExecute treats as a failed
        // remote query.
        Integer count = -1;
        if (action == ACTION_CONTACT_QUERY_COUNT_LOCAL) {
            count = ContactAccessor.getLocalContactsCount();
        } else if (action == ACTION_CONTACT_QUERY_COUNT_REMOTE) {
            if (ctx != null && NetworkUtilities.isNetWorkEnabled(ctx)) {
                // With a handler, a fresh Message from it is passed to the query and the stored
                // count is left alone; without one, the result is also saved as
                // mRemoteContactCounts.
                if (mHandler != null) {
                    count = NetworkUtilities.queryCloundContactsNum(ctx,
                            auth, mHandler.obtainMessage());
                } else {
                    mRemoteContactCounts = NetworkUtilities.queryCloundContactsNum(
                            ctx, auth, null);
                    count = mRemoteContactCounts;
                }
            }
        }
        return count;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (action == ACTION_CONTACT_QUERY_COUNT_LOCAL) {
            // The local count follows the 手机 prefix, e.g. 120 shows as 手机120.
            updateTextView("手机"+result);
        } else if (action == ACTION_CONTACT_QUERY_COUNT_REMOTE) {
            switch (result) {
                case -1: {
                    // The poor-network label appears only if the placeholder is still shown and
                    // the stored count is -1; otherwise the label stays as it is.
                    if (isEqualText("/...")
                            && mRemoteContactCounts == -1) {
                        updateTextView("/网络不佳");
                    }
                    break;
                }
                case -2:
                    ContactAccessor.loginOut();
                    if (ctx != null) {
                        BaseToast.makeText(ctx, "网络异常: 请重新登录",
                                1000).show();
                    }
                    break;
                default: {
                    // The condition equals result < 0. For other negative codes, e.g. -3 with a
                    // stored count of 57, the label becomes /网络57; a negative stored count instead
                    // shows /网络不佳 and logs the code. Zero or positive results are shown directly.
                    if (result <= 0 && result != 0) {
                        int value = mRemoteContactCounts;
                        if (value >= 0) {
                            updateTextView("/网络" + value);
                        } else {
                            updateTextView("/网络不佳");
                            LogUtils.e("long", "查询失败，ERROR CODE: " + result);
                        }
                    } else {
                        updateTextView("/网络" + result);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onQueryResult(action, result);
        }
    }

    private void updateTextView(String text) {
        if (tv_contact_counts != null) {
            tv_contact_counts.setText(text);
        }
    }

    public boolean isEqualText(String msg) {
        // False when no TextView is set, so every label check in this class fails in that case.
        return tv_contact_counts != null
                && tv_contact_counts.getText().equals(msg);
    }

    /**
     * Called from onPostExecute with the action and the raw result, negative codes included.
     */
    public static interface SyncQueryResultListener {
        void onQueryResult(int action, int contactNums);
    }

}
