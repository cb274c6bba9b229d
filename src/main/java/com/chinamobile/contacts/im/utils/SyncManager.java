package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.icloud.im.log.mode.LogEntity;
import com.chinamobile.icloud.im.log.util.LogDatabaseManager;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.model.ContactInfo;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.chinamobile.icloud.im.sync.platform.VCardParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs contact upload and download between the phone's contacts and the cloud, one task at a
 * time, on a worker thread; the listener hears of steps and progress on the main thread.
 *
 * Actions: 4 upload overwrite (the cloud becomes the phone's list), 23 upload merge (the cloud
 * gets the phone's contacts it lacks), 5 download overwrite (the phone becomes the cloud's
 * list), 24 download merge (the phone gets the cloud's contacts it lacks), 3 auto sync (merge
 * both ways). Contacts are equal when name and numbers are (ContactInfo.getKey).
 *
 * Wire: JSON-RPC to GlobalAPIURLs.BASE_MCLOUD_URL, first auth/session/renew, then
 * contact/download (result.vcards: the cloud's contacts as vCards) and contact/upload
 * (params sync_mode "o" replace or "m" add, vcards; result.count: the cloud's count).
 */
public class SyncManager {
    private static final String TAG = "SyncManager";

    public interface SyncActionListener {
        void onSyncStep(int step, int action);

        void onSyncStepResult(int step, int action, Auth auth, boolean timeout);

        void onSyncProgress(int kind, int max, int current);

        void onSyncThrowsException(int action, Exception ex);

        void onSyncFinished(int step, int action, Auth auth);
    }

    // steps
    private static final int STEP_AUTH = 0;
    private static final int STEP_PROCESS = 1;
    // progress kinds
    private static final int PROGRESS_READ = 16;
    private static final int PROGRESS_WRITE = 17;
    private static final int PROGRESS_DELETE = 19;

    private static SyncManager sInstance;

    public String mSyncContactPercent = "";
    private volatile boolean running;
    private volatile int action;
    private volatile SyncActionListener listener;
    private LogEntity logEntity;
    private String taskDesc;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new SyncManager();
        }
        return sInstance;
    }

    public SyncManager setSyncActionListener(SyncActionListener listener) {
        this.listener = listener;
        return this;
    }

    public SyncManager setSyncLogEntity(LogEntity entity) {
        this.logEntity = entity;
        return this;
    }

    public SyncManager setSyncTaskDesc(String desc) {
        this.taskDesc = desc;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public int getAction() {
        return action;
    }

    public static String getActionMap(int action) {
        return ContactManager.getActionMap(action);
    }

    /** Whether the user is reminded to sync contacts (set when a sync is started by hand). */
    public static void saveContactSyncPromote(Context ctx, boolean promote) {
        SyncSP.saveContactSyncPrompt(ctx, promote);
    }

    public void startSyncTask(Context ctx, int action) {
        start(ctx, action, ContactAccessor.getAuth(ctx));
    }

    public void startAutoSyncTask(Context ctx, Auth auth) {
        start(ctx, ContactManager.ACTION_AUTO_SYNC, auth);
    }

    /** Forgets this user's sync state on the phone: the last sync text and auto-sync interval. */
    public void clearRelation(Context ctx, String userId) {
        if (TextUtils.equals(userId, LoginInfoSP.getUserId(ctx))) {
            SyncSP.saveLastSyncContactDesc(ctx, null);
            SyncSP.clearAuthSyncIntervalData(ctx);
        }
    }

    private synchronized void start(Context ctx, final int action, final Auth auth) {
        if (running) {
            LogUtils.w(TAG, "task " + this.action + " still running, " + action + " ignored");
            return;
        }
        running = true;
        this.action = action;
        mSyncContactPercent = "";
        final Context context = ctx.getApplicationContext();
        final LogEntity entity = logEntity;
        final String desc = taskDesc;
        logEntity = null;
        taskDesc = null;
        new Thread("SyncManager-" + action) {
            @Override
            public void run() {
                runTask(context, action, auth, entity, desc);
            }
        }.start();
    }

    private void runTask(Context ctx, int action, Auth auth, LogEntity entity, String desc) {
        String version = ApplicationUtils.getVersionName(ctx);
        try {
            // step 0: check the session
            postStep(STEP_AUTH, action);
            JSONObject reply = call(ctx, JSONObjectFactory.getInstance().createJsonObjectRequest(
                    JSONObjectFactory.MODE_SESSION_RENEW, auth, version));
            if (reply == null || reply.has("error")) {
                boolean timeout = reply == null;
                if (timeout) {
                    auth.setResult_code(0);
                } else {
                    readError(auth, reply);
                }
                end(entity, auth);
                postStepResult(STEP_AUTH, action, auth, timeout);
                return;
            }
            JSONObject result = reply.optJSONObject("result");
            String session = result == null ? null : result.optString("session", null);
            if (!TextUtils.isEmpty(session) && !session.equals(auth.getSession())) {
                auth.setSession(session);
                LoginInfoSP.saveSession(ctx, session);
            }
            postStepResult(STEP_AUTH, action, auth, false);

            // step 1: move the contacts
            List<ContactInfo> local = readLocal(ctx);
            postStep(STEP_PROCESS, action);
            switch (action) {
                case ContactManager.ACTION_UPLOAD:
                    upload(ctx, auth, version, "o", local);
                    break;
                case ContactManager.ACTION_UPLOAD_MERGE:
                    upload(ctx, auth, version, "m", lacking(download(ctx, auth, version), local));
                    break;
                case ContactManager.ACTION_DOWNLOAD:
                    overwriteLocal(ctx, local, download(ctx, auth, version));
                    break;
                case ContactManager.ACTION_DOWNLOAD_MERGE:
                    addLocal(ctx, lacking(local, download(ctx, auth, version)));
                    break;
                default: {
                    List<ContactInfo> cloud = download(ctx, auth, version);
                    upload(ctx, auth, version, "m", lacking(cloud, local));
                    addLocal(ctx, lacking(local, cloud));
                }
            }
            auth.setResult_code(1);
            SyncSP.saveLastSyncContactDesc(ctx, String.format("%s\n(%s)",
                    new SimpleDateFormat("yyyy/MM/dd").format(new Date()),
                    desc != null ? desc : getActionMap(action)));
            end(entity, auth);
            if (action == ContactManager.ACTION_AUTO_SYNC || action == ContactManager.ACTION_AUTO_SYNC_NOW) {
                ctx.sendBroadcast(new Intent("auto_sync_complete"));
            }
            postFinished(STEP_PROCESS, action, auth);
        } catch (Exception e) {
            LogUtils.e(TAG, "sync " + action + " failed: " + e);
            auth.setResult_code(0);
            if (auth.getError_code() == 0) {
                auth.setError_code(-1);
            }
            end(entity, auth);
            postException(action, e);
        }
    }

    /** Reads the phone's contacts, reporting each as read. */
    private List<ContactInfo> readLocal(Context ctx) {
        List<ContactInfo> local = com.chinamobile.icloud.im.sync.data.ContactAccessor.queryContacts(ctx);
        for (int i = 0; i < local.size(); i++) {
            postProgress(PROGRESS_READ, local.size(), i + 1);
        }
        return local;
    }

    /** The contacts of from whose key is in neither have nor earlier in from. */
    private static List<ContactInfo> lacking(List<ContactInfo> have, List<ContactInfo> from) {
        Set<String> keys = new HashSet<String>();
        for (ContactInfo c : have) {
            keys.add(c.getKey());
        }
        List<ContactInfo> out = new ArrayList<ContactInfo>();
        for (ContactInfo c : from) {
            if (keys.add(c.getKey())) {
                out.add(c);
            }
        }
        return out;
    }

    private List<ContactInfo> download(Context ctx, Auth auth, String version) throws IOException {
        JSONObject result = callForResult(ctx, auth, JSONObjectFactory.getInstance()
                .createRequestJson(auth, version, "contact/download"));
        List<ContactInfo> cloud = new ArrayList<ContactInfo>();
        JSONArray vcards = result.optJSONArray("vcards");
        for (int i = 0; vcards != null && i < vcards.length(); i++) {
            ContactInfo c = VCardParser.parseVCard(vcards.optString(i));
            if (c != null) {
                cloud.add(c);
            }
        }
        return cloud;
    }

    private void upload(Context ctx, Auth auth, String version, String syncMode,
            List<ContactInfo> contacts) throws IOException {
        if ("m".equals(syncMode) && contacts.isEmpty()) {
            return; // the cloud lacks nothing
        }
        JSONArray vcards = new JSONArray();
        for (ContactInfo c : contacts) {
            vcards.put(VCardParser.toVCard(c));
        }
        callForResult(ctx, auth, JSONObjectFactory.getInstance().createRequestJson(auth, version,
                "contact/upload", "sync_mode", syncMode, "vcards", vcards));
    }

    /** Makes the phone's list equal the cloud's: keeps matching contacts, adds and deletes the rest. */
    private void overwriteLocal(Context ctx, List<ContactInfo> local, List<ContactInfo> cloud) {
        HashMap<String, LinkedList<ContactInfo>> pending = new HashMap<String, LinkedList<ContactInfo>>();
        for (ContactInfo c : cloud) {
            LinkedList<ContactInfo> same = pending.get(c.getKey());
            if (same == null) {
                same = new LinkedList<ContactInfo>();
                pending.put(c.getKey(), same);
            }
            same.add(c);
        }
        List<ContactInfo> toDelete = new ArrayList<ContactInfo>();
        for (ContactInfo c : local) {
            LinkedList<ContactInfo> same = pending.get(c.getKey());
            if (same != null && !same.isEmpty()) {
                same.removeFirst();
            } else {
                toDelete.add(c);
            }
        }
        List<ContactInfo> toAdd = new ArrayList<ContactInfo>();
        for (ContactInfo c : cloud) {
            LinkedList<ContactInfo> same = pending.get(c.getKey());
            if (same.remove(c)) {
                toAdd.add(c);
            }
        }
        addLocal(ctx, toAdd);
        for (int i = 0; i < toDelete.size(); i++) {
            com.chinamobile.icloud.im.sync.data.ContactAccessor.deleteContact(ctx, toDelete.get(i).getRawId());
            postProgress(PROGRESS_DELETE, toDelete.size(), i + 1);
        }
    }

    private void addLocal(Context ctx, List<ContactInfo> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            com.chinamobile.icloud.im.sync.data.ContactAccessor.insertContact(ctx, contacts.get(i));
            postProgress(PROGRESS_WRITE, contacts.size(), i + 1);
        }
    }

    /** Posts a request; null when the server can't be reached or the reply is not JSON. */
    private static JSONObject call(Context ctx, JSONObject request) {
        String res = NetworkUtilities.connServerForResult(ctx, GlobalAPIURLs.BASE_MCLOUD_URL, request);
        return VCardParser.getJsonObj(res);
    }

    /** Posts a request and returns its "result" object; an error reply or none throws. */
    private static JSONObject callForResult(Context ctx, Auth auth, JSONObject request) throws IOException {
        JSONObject reply = call(ctx, request);
        if (reply == null) {
            throw new IOException("no reply from " + GlobalAPIURLs.BASE_MCLOUD_URL);
        }
        if (reply.has("error")) {
            readError(auth, reply);
            throw new IOException(auth.getError_message());
        }
        JSONObject result = reply.optJSONObject("result");
        if (result == null) {
            result = new JSONObject();
        }
        String message = result.optString("message", null);
        if (!TextUtils.isEmpty(message)) {
            auth.setMessage(message);
        }
        return result;
    }

    private static void readError(Auth auth, JSONObject reply) {
        JSONObject error = reply.optJSONObject("error");
        int code = -1;
        String message = null;
        if (error != null) {
            try {
                code = Integer.parseInt(error.optString("code"));
            } catch (NumberFormatException e) {
            }
            message = error.optString("message", null);
        }
        auth.setResult_code(0);
        auth.setError_code(code);
        auth.setError_message(message);
    }

    private void end(LogEntity entity, Auth auth) {
        running = false;
        if (entity != null) {
            entity.setErro_code(String.valueOf(auth.getError_code()));
            LogDatabaseManager.getInstance().insert(entity);
        }
    }

    private void postStep(final int step, final int action) {
        mainHandler.post(new Runnable() {
            public void run() {
                SyncActionListener l = listener;
                if (l != null) {
                    l.onSyncStep(step, action);
                }
            }
        });
    }

    private void postStepResult(final int step, final int action, final Auth auth, final boolean timeout) {
        mainHandler.post(new Runnable() {
            public void run() {
                SyncActionListener l = listener;
                if (l != null) {
                    l.onSyncStepResult(step, action, auth, timeout);
                }
            }
        });
    }

    private void postProgress(final int kind, final int max, final int current) {
        mainHandler.post(new Runnable() {
            public void run() {
                SyncActionListener l = listener;
                if (l != null) {
                    l.onSyncProgress(kind, max, current);
                }
            }
        });
    }

    private void postException(final int action, final Exception ex) {
        mainHandler.post(new Runnable() {
            public void run() {
                SyncActionListener l = listener;
                if (l != null) {
                    l.onSyncThrowsException(action, ex);
                }
            }
        });
    }

    private void postFinished(final int step, final int action, final Auth auth) {
        mainHandler.post(new Runnable() {
            public void run() {
                SyncActionListener l = listener;
                if (l != null) {
                    l.onSyncFinished(step, action, auth);
                }
            }
        });
    }
}
