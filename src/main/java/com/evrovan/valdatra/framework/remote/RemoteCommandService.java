/*
 * Periodically asks a server for values of a configured list of keys and stores them in the
 * setting service, which is where getCommand reads them. Each network change passes the status to
 * a PeriodicalNetworkTaskScheduler, which decides whether to run CheckRemoteTask. The task joins
 * the keys with commas into a remote_command query parameter and fetches JSON by GET. Only when
 * the status field equals ok, in any case, does it copy the pairs under data into settings.
 * getCommand never touches the network; it returns whatever the last successful fetch stored, or
 * the default.
 */
package com.evrovan.valdatra.framework.remote;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class RemoteCommandService implements OnNetworkChangedListener, IRemoteCommandService {

	private PeriodicalNetworkTaskScheduler mTaskScheduler;	
	private List<String> mKeyList;
	private ISettingService mSettingService;

	private static final String STATUS_OK = "ok";

    private NetworkTaskInfo mNetworkTaskInfo;

	/**
	 * The scheduler is built here from the task info's period and time keeper key, so those must
	 * be set before construction.
	 */
	public RemoteCommandService(NetworkTaskInfo remoteCommandTaskInfo, List<String> keyList,
			ISettingService settingService) {
		mKeyList = keyList;
		mSettingService = settingService;
        mNetworkTaskInfo = remoteCommandTaskInfo;
        mTaskScheduler = new PeriodicalNetworkTaskScheduler(
                new CheckRemoteTask(), remoteCommandTaskInfo.getPeriodMillis(),
                remoteCommandTaskInfo.getTimeKeeperKey());
	}

	@Override
	public String getCommand(String key, String defValue){
		return mSettingService.getString(key, defValue);
	}
	
	@Override
	public void onNetworkChanged(INetworkStatus status) {
		mTaskScheduler.runAsync(status);
	}

    private class CheckRemoteTask implements Callable<Boolean>{

        @Override
        public Boolean call() throws Exception {
            StringBuilder sb = new StringBuilder();
            for(String op : mKeyList){
                if (!"".equalsIgnoreCase(op)){
                    // The comma is added only once the builder already holds a key. For example,
                    // keys a, "" and b give "a,b", with no stray comma for the skipped empty key.
                    sb.append(String.format("%s%s",sb.length() == 0 ? "" : ",",op));
                }
            }
            URIBuilder builder = new URIBuilder(mNetworkTaskInfo.getHostApi()
                    .getHost(), mNetworkTaskInfo.getHostApi().getAPI());
            builder.addParam("remote_command", sb.toString());
            HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
            JSONObject j = hs.fetchJsonByGet(builder.toURI());
            ArrayList<Pair<String, String>> list = null;
            if (STATUS_OK.equalsIgnoreCase(JSON.getString(j, "status", ""))){
                list = JSON.getItems(JSON.getObj(j, "data", null));
            }

            if (list != null){
                for(Pair<String, String> p : list){
                    // Pairs with an empty key or an empty value are skipped, so this path can
                    // never set a setting to an empty string.
                    if (!TextUtils.isEmpty(p.first) && !TextUtils.isEmpty(p.second)){
                        mSettingService.setString(p.first, p.second);
                    }
                }
            }
            // Returns true whenever no exception is thrown, including when the status is not ok
            // and nothing is stored.
            return true;
        }
    }	
}
