package com.evrovan.valdatra.app.startup;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.network.HostApiInfo;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

/**
 * Holds the endpoint, period and time-keeper key of every network task of the framework.
 */
public final class NetworkTaskInfoManager {
	/**
	 * The one server setting of the app: the Java system property "valdatra.server"
	 * ("127.0.0.1:PORT") points every server address at a local replacement server.
	 */
	private static final String SERVER_PROPERTY = "valdatra.server";

	private static final String NUMBER_HOST = "data.numbers.example";

	private static final long HOUR = 60L * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	public static final int DataUpdate = 1;
	public static final int UpdateSuccess = 2;
	public static final int ReportService = 3;
	public static final int PingBack = 4;
	public static final int BatchSearchNumber = 5;
	public static final int MarkUploadBatch = 6;
	public static final int MarkUploadSingle = 7;
	public static final int QueryAchievement = 8;
	public static final int NumberQuery = 9;
	public static final int SearchNumber = 10;
	public static final int SearchHint = 11;
	public static final int SearchNavi = 12;
	public static final int Topic = 13;
	public static final int RatingComments = 14;
	public static final int FetchNavigation = 15;
	public static final int RemoteCommand = 16;
	public static final int GetSearchDetail = 17;
	public static final int RecommendDetail = 18;
	public static final int UninstallFeedback = 19;

	private static NetworkTaskInfoManager sInst;

	private final SparseArray<NetworkTaskInfo> mInfos = new SparseArray<NetworkTaskInfo>();

	/**
	 * Returns the host given by the "valdatra.server" system property when it is set, else
	 * defaultHost. Every place that builds a server address passes its host through here.
	 */
	public static String host(String defaultHost) {
		String server = System.getProperty(SERVER_PROPERTY);
		return TextUtils.isEmpty(server) ? defaultHost : server.trim();
	}

	public static synchronized NetworkTaskInfoManager getInst() {
		if (sInst == null) {
			sInst = new NetworkTaskInfoManager();
		}
		return sInst;
	}

	private NetworkTaskInfoManager() {
		put(DataUpdate, "/query_update.php", DAY, "tk_data_update");
		put(UpdateSuccess, "/reportDownload.php", 0, null);
		put(ReportService, "/report.php", DAY, "tk_report");
		put(PingBack, "/pingback.php", DAY, "tk_pingback");
		put(BatchSearchNumber, "/batch_number.php", DAY, "tk_batch_number");
		put(MarkUploadBatch, "/upload_batch.php", HOUR, "tk_mark_upload_batch");
		put(MarkUploadSingle, "/upload_single.php", 0, null);
		put(QueryAchievement, "/achievement.php", 0, null);
		put(NumberQuery, "/query_number.php", 0, null);
		put(SearchNumber, "/search/search_number.php", 0, null);
		put(SearchHint, "/search/sug.php", 0, null);
		put(SearchNavi, "/search/navigation.php", DAY, "tk_search_navi");
		mInfos.put(Topic, new NetworkTaskInfo(new HostApiInfo(host(NUMBER_HOST), "/topic.php"),
				4 * HOUR, "tk_topic", 0x7001, R.drawable.valdatra_notice_logo));
		put(RatingComments, "/rating.php", 0, null);
		put(FetchNavigation, "/navigation.php", DAY, "tk_fetch_navigation");
		put(RemoteCommand, "/remote_command.php", DAY, "tk_remote_command");
		put(GetSearchDetail, "/search/detail.php", 0, null);
		put(RecommendDetail, "/search/recommend_detail.php", 0, null);
		put(UninstallFeedback, "/uninstall_feedback.php", 0, null);
	}

	private void put(int key, String api, long period, String timeKeeperKey) {
		mInfos.put(key, new NetworkTaskInfo(new HostApiInfo(host(NUMBER_HOST), api), period,
				timeKeeperKey, 0, 0));
	}

	public NetworkTaskInfo getInfo(int key) {
		return mInfos.get(key);
	}
}
