/*
 * Sends an account's auto-sync on/off setting to the server through
 * NetworkUtilities.updateAutoSyncState. When switching on, it shows the supplied dialog as
 * non-cancelable while the request runs. When switching off, it can first clear the stored sync
 * relation if clearRelation(true) was called before execute. onPostExecute dismisses the dialog,
 * parses the response into jsonObj and checks it against the protocol and IO error strings to
 * decide on a network toast.
 */
package com.chinamobile.contacts.im.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.VCardParser;

import org.json.JSONObject;

public class AutoSyncSwitchTask extends AsyncTask<Void, Void, String> {
    protected boolean sync_switch;
    protected Auth auth;
    protected Dialog progressDlg;
    protected JSONObject jsonObj;
    private Context ctx;
    private boolean isClearnRelation = false;
    private static final String TAG = "AutoSyncSwitchTask";
    /**
     * Protected constructor, so instances come from subclasses or this package; the protected
     * fields are left for them to read.
     */
    protected AutoSyncSwitchTask(Context ctx,
            Auth auth, boolean sync_switch, Dialog dialog) {
        this.sync_switch = sync_switch;
        this.auth = auth;
        this.ctx = ctx;
        progressDlg = dialog;
    }

    public AutoSyncSwitchTask clearRelation(boolean x) {
        this.isClearnRelation = x;
        return this;
    }

    /**
     * The else branch also runs when switching on without a dialog, and a requested clearRelation
     * then still happens, on the UI thread before the request.
     */
    protected void onPreExecute() {
        if (sync_switch && progressDlg != null) {
            progressDlg.show();
            progressDlg.setCancelable(false);
        } else {
            LogUtils.d(TAG, "sync_switch = " + sync_switch);
            if (isClearnRelation) {
                SyncManager.getInstance().clearRelation(ctx, auth.getUserId());
            }
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return NetworkUtilities.updateAutoSyncState(
                ctx,
                auth,
                sync_switch);
    }

    protected void onPostExecute(String result) {
        if (progressDlg != null) {
            progressDlg.dismiss();
            progressDlg = null;
        }
        if (result != null) {
            // The parsed object is stored in the protected jsonObj field; this class does not read
            // it further.
            jsonObj = VCardParser.getJsonObj(result);
            if (result == "client procotol exception"
                    || result == "network io exception") {
                BaseToast.makeText(ctx,
                        "当前无网络或网络不稳定，请检查后重试！",
                        1000).show();
            }
        }
    }

}
