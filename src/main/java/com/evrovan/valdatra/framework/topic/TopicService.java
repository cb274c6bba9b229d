/*
 * Keeps one current topic on disk as a JSON file plus a picture file, and refreshes it from a
 * server on a periodic schedule triggered by network changes. Each run reads the stored topic,
 * asks the server with the stored ID, downloads the picture only when needed, then saves, deletes
 * or notifies based on the reply. Writes, deletes and getTopic's reads synchronize on this
 * instance, so a reader never sees a half-replaced index file. A user-facing setting decides
 * whether the current topic is shown, and it is reset to true whenever a new topic arrives.
 */
package com.evrovan.valdatra.framework.topic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.coding.PlainCoding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.pingback.IPingbackService;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;

import java.net.URI;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TopicService implements OnNetworkChangedListener, ITopicService {
	private final static String SHOW_TOPIC_SETTING_KEY = "show_current_topic";
	
	private String TOPIC_PICTURE_DIR;
	private String TOPIC_INDEX_FILE_PATH;
	private String TOPIC_PICTURE_PATH;
	
	private NetworkTaskInfo mTaskInfo;
	private PeriodicalNetworkTaskScheduler mTaskScheduler;
	private IPingbackService mPingbackSvc;
	
	private static final String
	JSON_KEY_TITLE			= "title",
	JSON_KEY_DESC			= "desc",
	JSON_KEY_JMP_URL		= "jmp_url",
	JSON_KEY_SEARCH_WORD	= "sh",
	JSON_KEY_DISPLAY_TYPE	= "disp_type",
	JSON_KEY_ID				= "id",
	JSON_KEY_PIC_URL		= "pic_url",
	JSON_KEY_ACTION			= "action",
	JSON_KEY_SHOW_NOTIFICATION = "show_noti";
	
	private static final String
	COMMAND_DEL_TOPIC 		= "*";

	public TopicService(NetworkTaskInfo taskInfo, IPingbackService pingbackSvc) {
		mTaskInfo = taskInfo;
		mPingbackSvc = pingbackSvc;
		// The scheduler owns timing and calls updateTopic through this callable; its Boolean
		// result is what updateTopic returns.
		mTaskScheduler = new PeriodicalNetworkTaskScheduler(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return updateTopic();
			}
		}, mTaskInfo.getPeriodMillis(), mTaskInfo.getTimeKeeperKey());
		// Both files live in a "topic" folder under the data root, so only one topic exists at a
		// time.
		TOPIC_PICTURE_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "topic");
		TOPIC_INDEX_FILE_PATH = Path.appendedString(TOPIC_PICTURE_DIR, "current.txt");
		TOPIC_PICTURE_PATH	= Path.appendedString(TOPIC_PICTURE_DIR, "current.bmp");
	}
	
	private String getCurrentTopicString() {
		return FileUtil.readUTF8String(TOPIC_INDEX_FILE_PATH);
	}
	
	/**
	 * Title, description, jump URL and search word are mandatory: a missing one makes getString
	 * throw, and the method returns null. Other fields fall back to defaults: display type
	 * SHOW_BANNER, picture URL "", ID 0, and show_noti 1, which means notify.
	 */
	private TopicItem topicItemFromJason(JSONObject topicObj) {
		if (topicObj == null)
			return null;
		
		TopicItem resultItem = null;
		
		try {
			resultItem = new TopicItem(
				topicObj.getString(JSON_KEY_TITLE),
				topicObj.getString(JSON_KEY_DESC),
				topicObj.getString(JSON_KEY_JMP_URL),
				topicObj.getString(JSON_KEY_SEARCH_WORD), 
				null,
				JSON.getInt(topicObj, JSON_KEY_DISPLAY_TYPE, TopicItem.TOPIC_DISPLAY_TYPE_SHOW_BANNER),
				JSON.getString(topicObj,  JSON_KEY_PIC_URL, "") ,
				JSON.getInt(topicObj, JSON_KEY_ID, 0),
				JSON.getInt(topicObj, JSON_KEY_SHOW_NOTIFICATION, 1) == 1);
			
			// The action is optional. A missing or non-numeric value is swallowed, and a negative
			// one is ignored, so both keep the default search action.
			try
			{
				final int action = topicObj.getInt(JSON_KEY_ACTION);
				if (action >= 0) 
					resultItem.setAction(action);
			} catch (Exception e) {
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			resultItem = null;
		}
		
		return resultItem;
	}
	
	/**
	 * Null or empty arguments are skipped, so the picture can be replaced while the JSON file is
	 * left untouched, and the reverse also works.
	 */
	private synchronized void saveTopicLocked(String topicJson, byte[] picData) {
		FileUtil.createDirs(TOPIC_PICTURE_DIR);
		
		if (!TextUtils.isEmpty(topicJson))
			FileUtil.writeUTF8String(TOPIC_INDEX_FILE_PATH, topicJson);
		
		if (picData != null)
			FileUtil.writeBytes(TOPIC_PICTURE_PATH, picData);
	}
	
	private synchronized void deleteTopicFilesLocked() {
		FileUtil.deleteFile(TOPIC_INDEX_FILE_PATH);
		FileUtil.deleteFile(TOPIC_PICTURE_PATH);
	}
	
	private ISettingService getSetting() {
		return ValdatraSystem.getCurrent()
				.getService(ISettingService.class);
	}
	
	@Override
	public void setShouldShowCurrentTopic(boolean needShow) {
		getSetting().setBoolean(SHOW_TOPIC_SETTING_KEY, needShow);
	}

	@Override
	public boolean shouldShowCurrentTopic() {
		// Defaults to true, so a topic is shown until the user turns it off.
		return getSetting().getBoolean(SHOW_TOPIC_SETTING_KEY, true);
	}

	@Override
	public TopicItem getTopic() {
		String topicString;
		Bitmap pic;
		
		// The existence check and both reads share one lock with the save and delete methods, so
		// the JSON text and the picture come from the same state.
		synchronized (this) {
			if (!FileUtil.isFileExist(TOPIC_INDEX_FILE_PATH))
				return null;
			
			topicString = FileUtil.readUTF8String(TOPIC_INDEX_FILE_PATH);
			
			pic = BitmapFactory.decodeFile(TOPIC_PICTURE_PATH);
		}
		
		// Parsing happens outside the lock. The picture may be null if the picture file is missing
		// or cannot be decoded.
		TopicItem result = topicItemFromJason(JSON.jsonFromString(topicString));
		
		if (result != null)
			result.setPicture(pic);
		return result;
	}
	
	/**
	 * Sends the current topic's ID so the server can tell what the client already has; ID 0 means
	 * no stored topic.
	 */
	private String getTopicUpdateUrl(int oldID) {
		URIBuilder uriBuilder = new URIBuilder(mTaskInfo.getHostApi().getHost(), mTaskInfo.getHostApi().getAPI(),  new Base64CryptoCoding());
		uriBuilder.addParam(JSON_KEY_ID, String.valueOf(oldID));
		return uriBuilder.toURI().toString();
	}
	
	private boolean updateTopic() {
		
		//get the current topic
		String oldTopicString = getCurrentTopicString();
		TopicItem oldTopic = topicItemFromJason(JSON.jsonFromString(oldTopicString));
		
		// The third argument tells the download whether a picture file already exists, so a
		// missing file forces a re-download even when the picture URL is unchanged.
		final Object[] result = downLoadNewTopic(getTopicUpdateUrl((oldTopic == null) ? 0 : oldTopic.getID()),
							oldTopicString,
							oldTopic,
                            FileUtil.isFileExist(TOPIC_PICTURE_PATH));
		
		return processDownloadResult(result, oldTopicString, oldTopic);
	}
	
	private PendingIntent intentsOfNotification(Context context, TopicItem topic) {
		Intent notifyIntent = null;
				
		final int action = topic.getAction();
		if (action == TopicItem.TOPIC_ACTION_START_ACTIVITY)
		{
			final String ACTION_PREFIX = "act://";
			final String targetURL = topic.getUrl();
			if (!TextUtils.isEmpty(targetURL) && targetURL.startsWith(ACTION_PREFIX)) {
				final String targetAction = targetURL.substring(ACTION_PREFIX.length()) ;
				if (!TextUtils.isEmpty(targetAction)) {
					notifyIntent = new Intent(targetAction);
					notifyIntent.putExtra("intent_title", topic.getTitle() == null ? "" : topic.getTitle());
					notifyIntent.putExtra("search_word", topic.getSearchWord() == null ? "" : topic.getSearchWord());
				}
			}
		} 
		else if (action == TopicItem.TOPIC_ACTION_JMP_URL)
		{
			notifyIntent = new Intent("valdatra.intent.action.JMP_URL_TOPIC");
			notifyIntent.putExtra("intent_title", topic.getTitle() == null ? "" : topic.getTitle());
			notifyIntent.putExtra("intent_url", topic.getUrl() == null ? "" : topic.getUrl());
		} 
		else if (action == TopicItem.TOPIC_ACTION_SEARCH)
		{
			notifyIntent = new Intent("valdatra.intent.action.SEARCH_TOPIC");
			notifyIntent.putExtra("search_word", topic.getSearchWord() == null ? "" : topic.getSearchWord());
		}
		
		if (notifyIntent == null)
			return null;
		
		notifyIntent.putExtra("topic_orig", "topic_orig_notification");
		return PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private void postSystemNotification(TopicItem topic) {
		// Nothing is posted when the title is empty or the display type has the no-notification
		// bit: a display type of 3 (banner plus no notification) is skipped.
		if (topic == null || TextUtils.isEmpty(topic.getTitle()) || 
				(topic.getDisplayType() & TopicItem.TOPIC_DISPLAY_TYPE_NO_NOTIFICATION) != 0)
			return;
		
		final Context context = ValdatraSystem.getCurrent().getAppContext();
		
		PendingIntent pending = intentsOfNotification(context, topic);
		
		if (pending != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(
					mTaskInfo.getNotificationIconRID(), topic.getTitle(),
					System.currentTimeMillis());

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context,
					topic.getTitle(), topic.getDescription(), pending);
			notificationManager.notify(mTaskInfo.getNotificationID(), notification);

			// The pingback is counted only when a notification was actually posted.
			mPingbackSvc.increamentPingBackCount("ADN");
		}
	}
	
	private void cancelSystemNotification() {
		NotificationManager nm = (NotificationManager)ValdatraSystem.getCurrent().getAppContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(mTaskInfo.getNotificationID());
	}
	
	//Object[0] Boolean update
	//Object[1] String json
	//Object[2] byte[] picture if updated
	private Object[] downLoadNewTopic(String uriStr, String oldTopicString, TopicItem oldTopic, boolean hasOldPic) {
		// Applies only to the picture fetch; the JSON fetch uses HttpService's own timeout.
		final int BACKGROUND_READ_TIME_OUT = 30 * 1000;
		
		try {
			HttpService http = ValdatraSystem.getCurrent().getService(HttpService.class);

			String jsonStr = http.fetchStringByGet(new URI(uriStr));
			// An empty array signals failure or an unusable reply; processDownloadResult then does
			// nothing and returns false.
			if (TextUtils.isEmpty(jsonStr))
				return new Object[0];

			JSONObject jsonObj = JSON.jsonFromString(jsonStr);
			if (jsonObj == null)
				return new Object[0];
			
			Object[] ret = new Object[3];
			ret[0] = false;

			// An empty JSON object "{}" from the server means the current topic should be deleted.
			if (jsonObj.length() == 0) {
				ret[0] = true;
				ret[1] = COMMAND_DEL_TOPIC;
				return ret;
			}

			//download picture
			TopicItem thePic = topicItemFromJason(jsonObj);
			if (!checkTopicItem(thePic))
				return new Object[0];

			final String newPicUrl = thePic.getPicUrl();
			final String oldPicUrl = (oldTopic == null) ? "" : oldTopic.getPicUrl();
			// The picture is fetched only when its URL changed or no picture file exists;
			// otherwise ret[2] stays null and the old file is kept.
			if (!TextUtils.equals(oldPicUrl, newPicUrl) ||
					!hasOldPic) {	
				byte[] imageBytes  = http.fetchBytesByGet(new URI(newPicUrl), BACKGROUND_READ_TIME_OUT, new PlainCoding());
				ret[2] = imageBytes;
			}
			// The update flag compares raw text, so a reply with the same ID but different content
			// still counts as an update.
			ret[0] = !jsonStr.equals(oldTopicString);
			ret[1] = jsonStr;
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Object[0];
	}
	
	// returns true if a download result was processed, false if there was none
	private boolean processDownloadResult(Object[] result, String oldTopicString, TopicItem oldTopic) {
		boolean determined = false;
			
		if (result != null && result.length != 0) {
			determined = true;
			final boolean needUpdate 	= (Boolean) result[0];
			final String  newTopicString= (String) result[1];			
			// Null when the picture was not re-downloaded, which saveTopicLocked treats as keeping
			// the existing file.
			final byte[]  picData		= result[2] == null ? null : (byte[]) result[2];
			
			if (newTopicString.equals(COMMAND_DEL_TOPIC))
			{
				deleteTopicFilesLocked();
				cancelSystemNotification();
			}
			else
			{
				// Unchanged JSON is not rewritten, but a freshly downloaded picture is still
				// saved.
				saveTopicLocked(needUpdate ? newTopicString : null, picData);
			
				TopicItem newTopic = topicItemFromJason(JSON.jsonFromString(newTopicString));
				final int newID = (newTopic != null)? newTopic.getID() : 0;
				// A notification follows a change of ID, for example from 5 to 7, or a changed
				// text when both IDs are 0. The same non-zero ID with edited text is saved without
				// notifying.
				if (newID != (oldTopic == null ? 0 : oldTopic.getID()) || 
						(newID == 0 && needUpdate)) {
					// A new topic overrides an earlier user choice to hide the topic.
					setShouldShowCurrentTopic(true);
					if (newTopic.shouldShowNotify())
						postSystemNotification(newTopic);
				}
			}				
		}
		
		return determined;
	}
	
	/**
	 * Checked before any picture download; it requires a picture URL rather than a bitmap, unlike
	 * TopicItem.isValid.
	 */
	private boolean checkTopicItem(TopicItem item) {
		return item != null && 
			!TextUtils.isEmpty(item.getTitle()) &&
			!TextUtils.isEmpty(item.getUrl()) &&
			!TextUtils.isEmpty(item.getPicUrl());
	}

	@Override
	public void onNetworkChanged(INetworkStatus net) {
		// Each network change hands the status to the scheduler, which may run updateTopic
		// asynchronously.
		mTaskScheduler.runAsync(net);
	}
}
