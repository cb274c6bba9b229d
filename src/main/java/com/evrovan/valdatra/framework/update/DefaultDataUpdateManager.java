/*
 * Checks for and applies data updates for registered updatable services, keyed by each service's
 * SvcInfo key. Each request sends a Base64-coded "module" parameter of key=version pairs to the
 * configured host and reads back a JSON object. For every registered key that has a task in that
 * object, the file is downloaded (or resumed) by UpdateWorker into an "updateTemp" directory. The
 * result is wrapped in a DefaultSvcUpdateContext and handed to the owning service; if the service
 * accepts it, the server is notified and the temporary files are deleted. Network changes drive
 * the periodic scheduler that calls doUpdate, while checkUpdate and startUpdate run the same
 * request with a caller-supplied HttpService.
 */
package com.evrovan.valdatra.framework.update;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.core.util.file.PlainFileReader;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;
import com.evrovan.valdatra.framework.service.updatable.IUpdatableSvc;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 数据更新管理:<br/>
 * 使用注册的service管理更新.<br/>
 * 
 */
public class DefaultDataUpdateManager implements OnNetworkChangedListener {

    /**
     * Only the first constructor sets this; when it is null, distributeUpdateTask asks the current
     * ValdatraSystem for an INetworkStatusService instead.
     */
    private INetworkStatusService mNetworkStatusSvc;
    /**
     * Wraps doUpdate in a Callable whose Boolean result goes back to the scheduler, using the
     * period and time keeper key of mTaskInfo.
     */
    private PeriodicalNetworkTaskScheduler mTaskScheduler;

    /**
     * Host and API of the update-list request; also supplies the scheduler period.
     */
    private NetworkTaskInfo mTaskInfo;
    /**
     * Host and API of the success notification sent after a service accepts an update.
     */
    private NetworkTaskInfo mSuccessInfo;
    private UpdateWorker mWorker;  

    // 只保存当前支持更新的服务信息
    private ConcurrentHashMap<String, IUpdatableSvc> updatableServiceMap;
    /**
     * Holds two files per key: the last task JSON (named by the key) and the downloaded data (key
     * plus "_data").
     */
    private String UPDATE_DIR;
    /**
     * Assigned only by checkUpdate; doUpdate and startUpdate do not read it.
     */
    private HttpService mHttpService;

    /**
     * The temporary directory is placed under the data root of the current ValdatraSystem.
     */
    public DefaultDataUpdateManager(NetworkTaskInfo info, NetworkTaskInfo successInfo, INetworkStatusService nss) {
        updatableServiceMap = new ConcurrentHashMap<String, IUpdatableSvc>();
        mWorker = new UpdateWorker();
        mTaskInfo = info;
        mSuccessInfo = successInfo;
        mNetworkStatusSvc = nss;
        mTaskScheduler = new PeriodicalNetworkTaskScheduler(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return doUpdate();
            }
        }, mTaskInfo.getPeriodMillis(), mTaskInfo.getTimeKeeperKey());
        UPDATE_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "updateTemp");
    }
    /**
     * Same setup, but with an explicit root directory and no network status service.
     */
    public DefaultDataUpdateManager(NetworkTaskInfo info, NetworkTaskInfo successInfo, String rootDirectory) {
        updatableServiceMap = new ConcurrentHashMap<String, IUpdatableSvc>();
        mWorker = new UpdateWorker();
        mTaskInfo = info;
        mSuccessInfo = successInfo;
        mTaskScheduler = new PeriodicalNetworkTaskScheduler(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return doUpdate();
            }
        }, mTaskInfo.getPeriodMillis(), mTaskInfo.getTimeKeeperKey());
        UPDATE_DIR = Path.appendedString(rootDirectory, "updateTemp");
    }
    /**
     * The key is read once, at registration; registering another service with the same key
     * replaces the earlier one.
     */
    public void registeUpdatableService(IUpdatableSvc updatableService) {
        updatableServiceMap.put(updatableService.getCurrentInfo().getKey(), updatableService);
    }

    /**
     * Builds the update-list URI through URIBuilder.toURI, with the coded module string as the
     * "module" parameter.
     */
    private String getUpdateUri() {
        String host = mTaskInfo.getHostApi().getHost();
        String api = mTaskInfo.getHostApi().getAPI();
        String module = buildModule();
        URIBuilder urlBuilder = new URIBuilder(host, api, new Base64CryptoCoding());
        urlBuilder.addAdditionalParam("module", module);
        return urlBuilder.toURI().toString();
    }
    /**
     * Same as getUpdateUri but through toURI_SDK; this is the form used by doUpdate, checkUpdate
     * and startUpdate.
     */
    private String getUpdateUri_sdk() {
        String host = mTaskInfo.getHostApi().getHost();
        String api = mTaskInfo.getHostApi().getAPI();
        String module = buildModule();
        URIBuilder urlBuilder = new URIBuilder(host, api, new Base64CryptoCoding());
        urlBuilder.addAdditionalParam("module", module);
        return urlBuilder.toURI_SDK().toString();
    }
    /**
     * This URIBuilder gets no coding object; the module value is already Base64-coded by
     * buildNotify.
     */
    private String getUpdateNotifyUrl(String key, String version) {
        URIBuilder urlBuilder = new URIBuilder(mSuccessInfo.getHostApi().getHost(), mSuccessInfo.getHostApi().getAPI());
        urlBuilder.addAdditionalParam("module", buildNotify(key, version));
        return urlBuilder.toURI().toString();
    }

    /**
     * Returns true when the list was fetched and passed to distributeUpdateTask without an
     * exception; failures are only printed.
     */
    private boolean doUpdate() {
        // The directory must exist before task and data files are written into it.
        FileUtil.createDirs(UPDATE_DIR);
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        boolean result = false;
        try {
            String uri = getUpdateUri_sdk();
            String jsonString = hs.fetchStringByGet(new URI(uri));
            this.distributeUpdateTask(jsonString);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Example: services "a" at version "3" and "b" with no version give "a=3&b=1&" (order follows
     * map iteration), which is then Base64-coded; no services give a coded empty string.
     */
    private String buildModule() {
        StringBuilder sb = new StringBuilder();
        for (String key : updatableServiceMap.keySet()) {
            sb.append(String.format("%s=%s&", key, getUpateVersion(key)));
        }
        return new Base64CryptoCoding().encodeUTF8ToUTF8(sb.toString());
    }
    private String getUpateVersion(String key) {
        // Only called with keys taken from the map, so get never misses here; an empty or null
        // version is sent as "1".
        String version = updatableServiceMap.get(key).getCurrentInfo().getVersion();
        if (TextUtils.isEmpty(version)) {
            version = "1";
        }
        return version;
    }
    private String buildNotify(String key, String version) {
        // Example: key "poi" and version "5" give "poi=5" before coding.
        String result = String.format("%s=%s", key, version);
        return (new Base64CryptoCoding()).encodeUTF8ToUTF8(result);
    }

    /**
     * Returns false when the JSON cannot be parsed or when any key throws, which also stops the
     * remaining keys; otherwise true, even if no key had a task.
     */
    private boolean distributeUpdateTask(String updateTask) {
        boolean result = false;
        JSONObject upJson = JSON.jsonFromString(updateTask);
        if (upJson != null) {
            INetworkStatusService nss = mNetworkStatusSvc != null ? mNetworkStatusSvc
                    : ValdatraSystem.getCurrent().getService(INetworkStatusService.class);
            // When no status service is available, canDoUpdate receives null.
            INetworkStatus ns = nss != null ? nss.currentNetworkStatus() : null;
            for (String key : updatableServiceMap.keySet()) {
                try {
                    IUpdatableSvc item = updatableServiceMap.get(key);
                    // 不能更新的，忽略
                    if (!upJson.has(key) || !item.canDoUpdate(ns)) {
                        continue;
                    }
                    // 有更新任务
                    JSONObject task = upJson.getJSONObject(key);
                    // A null result means the download or the MD5 check failed, and the service is
                    // not told.
                    SvcInfo updateResult = this.doUpdate(key, task);
                    if (updateResult != null) {
                        // The data file path is the context URI and the task file path its
                        // jsonURI, so clearContext can delete both.
                        DefaultSvcUpdateContext ctx = new DefaultSvcUpdateContext(item.getCurrentInfo(),
                                updateResult, getTaskInfoData(key), getTaskInfoFile(key));
                        notifyObserver(ctx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            return true;
        }
        return result;
    }
    /**
     * Resumes only when the stored task matches this one exactly; otherwise the download starts
     * over.
     */
    private SvcInfo doUpdate(String key, JSONObject task) throws UnsupportedEncodingException {
        SvcInfo result = null;
        // 需要判断是否是断点续传
        if (task != null) {
            if (canContinue(key, task)) {
                result = continueUpdate(key, task);
            } else {
                result = createNewUpdate(key, task);
            }
        }
        return result;
    }
    /**
     * Compares the stored task text with task.toString(), so any changed field starts a new
     * download.
     */
    private boolean canContinue(String key, JSONObject task) throws UnsupportedEncodingException {
        boolean result = false;
        String lastTimeInfoName = getTaskInfoFile(key);
        if (FileUtil.isFileExist(lastTimeInfoName)) {
            String lastTimeInfo = new PlainFileReader().readUTF8String(lastTimeInfoName);
            if (task.toString().equals(lastTimeInfo)) {
                result = true;
            }
        }
        return result;
    }
    private SvcInfo createNewUpdate(String key, JSONObject task) {
        // write file
        FileUtil.writeUTF8String(getTaskInfoFile(key), task.toString());
        // delete file
        FileUtil.deleteFile(getTaskInfoData(key));

        return continueUpdate(key, task);
    }
    /**
     * UpdateWorker resumes from the current length of the data file, if it exists.
     */
    private SvcInfo continueUpdate(String key, JSONObject task) {
        String info = getTaskInfoData(key);
        Log.e("DEMO", "key:" + key + "-" + info);
        Log.e("DEMO", "task:" + task.toString());
        return mWorker.do_update(key, info, task);
    }
    private String getTaskInfoFile(String key) {
        // Example: key "poi" maps to UPDATE_DIR/poi; getTaskInfoData maps it to
        // UPDATE_DIR/poi_data.
        return Path.appendedString(UPDATE_DIR, key);
    }
    private String getTaskInfoData(String key) {
        return Path.appendedString(UPDATE_DIR, String.format("%s%s", key, "_data"));
    }
    /**
     * Files are kept when the service rejects the update, so a later run with the same task finds
     * the complete file and only verifies it again.
     */
    private boolean notifyObserver(SvcUpdateContext ctx) {
        boolean result = false;
        IUpdatableSvc observer = updatableServiceMap.get(ctx.getNew().getKey());
        if (observer != null && observer.updateSvc(ctx)) {
            result = true;
            notifySuccess(ctx.getNew());
            ctx.clearContext();
        }
        return result;
    }

    private void notifySuccess(SvcInfo info) {
        HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
        try {
            String url = this.getUpdateNotifyUrl(info.getKey(), info.getVersion());
            // The response body is ignored; failures are only printed.
            hs.fetchBytesByGet(new URI(url));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void onNetworkChanged(INetworkStatus status) {
        // The scheduler receives the new status and decides whether to run doUpdate.
        mTaskScheduler.runAsync(status);
    }

    /**
     * 更新数据
     */
    public boolean feedUpdateData(SvcUpdateContext updateCtx) {
        // Passes a prepared context straight to the matching service, without notifying the server
        // or deleting files; false when no service is registered for the key.
        IUpdatableSvc observer = updatableServiceMap.get(updateCtx.getNew().getKey());
        return observer == null ? false : observer.updateSvc(updateCtx);
    }
    
    /**
     * Only reports whether the response names at least one registered key; nothing is downloaded.
     */
    public boolean checkUpdate(HttpService hs) {
        mHttpService = hs;
        FileUtil.createDirs(UPDATE_DIR);
        boolean result = false;
        try {
            String strUrl = this.getUpdateUri_sdk();
            String jsonString = mHttpService.fetchStringByGet(new URI(strUrl));
            result = this.checkJson(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private boolean checkJson(String updateTask) {
        JSONObject json = JSON.jsonFromString(updateTask);
        if (null == json) {
            return false;
        }
        boolean result = false;
        for (String key : updatableServiceMap.keySet()) {
            try {
                if (json.has(key)) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }   
    /**
     * Same pairs as buildModule, but returned without Base64 coding.
     */
    public String getNumberVersion() {
        StringBuilder sb = new StringBuilder();
        for (String key : updatableServiceMap.keySet()) {
            sb.append(String.format("%s=%s&", key, getUpateVersion(key)));
        }
        return sb.toString();
    }
    /**
     * Same flow as doUpdate, but with the given HttpService and without asking services about the
     * network status.
     */
    public boolean startUpdate(HttpService hs) {
        FileUtil.createDirs(UPDATE_DIR);
        boolean result = false;
        try {
            URI uri = new URI(this.getUpdateUri_sdk());
            String jsonString =  hs.fetchStringByGet(uri);
            result = this.distributeUpdateTask_hmt(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }    
    /**
     * Same as distributeUpdateTask, except that canDoUpdate is not consulted.
     */
    private boolean distributeUpdateTask_hmt(String updateTask) {
        boolean result = false;
        JSONObject upJson = JSON.jsonFromString(updateTask);
        if (upJson != null) {           
            for (String key : updatableServiceMap.keySet()) {
                try {
                    // 没有更新任务的，忽略
                    if (!upJson.has(key) ) {
                        continue;
                    }
                    // 有更新任务
                    JSONObject task = upJson.getJSONObject(key);
                    SvcInfo updateResult = this.doUpdate(key, task);
                    if (updateResult != null) {
                        DefaultSvcUpdateContext ctx = new DefaultSvcUpdateContext(updatableServiceMap.get(key).getCurrentInfo(),
                                updateResult, getTaskInfoData(key), getTaskInfoFile(key));
                        notifyObserver(ctx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
