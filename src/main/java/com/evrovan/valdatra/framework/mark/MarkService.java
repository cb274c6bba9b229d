/*
 * Records a user's marks on phone numbers (text tags or audio clips), sends each mark to a server
 * in a background task, and keeps local copies in a marked-items table and in per-number audio
 * files. The public mark and unmark calls all go through doAction. doAction normalizes the number,
 * uploads through getNetResult, parses the reply and stores the item with a sent flag. Items
 * stored unsent are resent in batches by SendingMarkItemsTask, which the periodical scheduler runs
 * when the network status changes. Tags come from a TagManager that is rebuilt on initialization
 * and dropped when the inited state is cleared. Tag methods, audio file access and updates all
 * synchronize on this instance.
 */
package com.evrovan.valdatra.framework.mark;

import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.core.util.coding.Base64Coding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.core.util.file.Path;
import com.evrovan.valdatra.framework.network.Base64CryptoCoding;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;
import com.evrovan.valdatra.framework.service.UpdatableServiceBase;
import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.service.updatable.SvcUpdateContext;
import com.evrovan.valdatra.framework.telephony.IPhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class MarkService extends UpdatableServiceBase implements IMarkService, OnNetworkChangedListener {
	/**
	 * Values sent as the action parameter; for cancel, doAction first tries a delete that stays
	 * local.
	 */
	private static final String MARK_ACITION_UPLOAD = "upload";
	private static final String MARK_ACITION_CANCEL = "cancel";
	private static final String MARK_TYPE_PARAM = "mark_type";
	private INetworkStatusService mNetworkStatusService;
	private IPhoneNumberParser mPhoneNumberParser;
	private HttpService mHttpService;
	private IThreadingService mThreadingService;
	private NetworkTaskInfo mUploadBatchTaskInfo;
	private NetworkTaskInfo mUploadSingleTaskInfo;
	private NetworkTaskInfo mCheckAchievement;
	private UserMarkedTable mUserMarkedTable;
	private PopMarkTable mPopMarkTable;
	private TagManager mTagManager;
  /**
   * Base64 encoder that turns audio bytes into strings for POST bodies, both for single uploads
   * and for batch uploads.
   */
  private Base64Coding mAudioDataEncoding;

	private PeriodicalNetworkTaskScheduler mTaskScheduler;
	/**
	 * Subdirectory of the data root where each number's audio is kept in a file named after the
	 * normalized number.
	 */
	private static final String AUDIO_DIR = "mark_audio";

	public MarkService(INetworkStatusService networkStatusService, IPhoneNumberParser phoneNumberParser,
                     HttpService httpService, IThreadingService threadingService,
                     NetworkTaskInfo uploadBatch, NetworkTaskInfo uploadSigle, NetworkTaskInfo checkAchievement,
                     DB db, int popTableMaxSize, SvcInfo defaultSvcInfo) {
		super(defaultSvcInfo);
    mAudioDataEncoding = new Base64Coding();
		mTagManager = new TagManager();
		mNetworkStatusService = networkStatusService;
		mPhoneNumberParser = phoneNumberParser;
		mHttpService = httpService;
		mThreadingService = threadingService;
		// The scheduler takes its period and time-keeper key from the batch task info, so batch
		// resends follow that schedule.
		mTaskScheduler = new PeriodicalNetworkTaskScheduler(
				new SendingMarkItemsTask(), uploadBatch.getPeriodMillis(), uploadBatch.getTimeKeeperKey());
		mUserMarkedTable = new UserMarkedTable(db);
		mPopMarkTable = new PopMarkTable(db, popTableMaxSize);

		mUploadBatchTaskInfo = uploadBatch;
		mUploadSingleTaskInfo = uploadSigle;
		mCheckAchievement = checkAchievement;
	}

	/**
	 * Builds the single-upload URI from num, action, mark_type and tag. It adds good only when
	 * goodOrBad is at least 0, so the -1 passed by unmark calls omits it, and adds missed=yes only
	 * for missed calls. Text marks (type 0) use GET. Other types POST the Base64 audio under
	 * "audio", or fall back to GET when there is no audio, as with unMarkAudio's null. Returns
	 * null on IOException.
	 */
	private JSONObject getNetResult(String action, String normalizedNumber, String tag,
									boolean isMissed, int goodOrBad, int markType, byte[] audio) {
		URIBuilder builder = new URIBuilder(mUploadSingleTaskInfo.getHostApi().getHost(),
				mUploadSingleTaskInfo.getHostApi().getAPI());

		builder.addParam("num", normalizedNumber);
		builder.addParam("action", action);
		builder.addParam(MARK_TYPE_PARAM, String.valueOf(markType));
		builder.addParam("tag", tag);
		if (goodOrBad >= 0) {
			builder.addParam("good", "" + goodOrBad);
		}
		if (isMissed) {
			builder.addParam("missed", "yes");
		}

		try {
			JSONObject json;
			if (markType == 0) {
				json = mHttpService.fetchJsonByGet(builder.toURI());
			} else {
				HashMap<String, String> data = new HashMap<String, String>();
				if (audio != null && audio.length > 0) {
				  String audioStr = mAudioDataEncoding.encodeBytesToUTF8(audio);
				  if (!TextUtils.isEmpty(audioStr)) {
            data.put("audio", mAudioDataEncoding.encodeBytesToUTF8(audio));
				  }
				}
				if (data.size() > 0) {
			      json = mHttpService.fetchJsonByPost(builder.toURI(), data);
				} else {
				  json = mHttpService.fetchJsonByGet(builder.toURI());
				}
			}
			return json;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a result only for a non-null reply whose Result is 0; callers treat null as a failed
	 * request.
	 */
	private MarkResult parse(JSONObject j) {
		final int succeed = 0;
		if (j != null) {
			int r = JSON.getInt(j, "Result", 0);
			if (r == succeed) {
				MarkResult result = new MarkResult();
				result.setIdentifiedAmount(JSON.getInt(j, "HelpAmount", 0));
				result.setMarkedAmount(JSON.getInt(j, "UploadAmount", 0));
				result.setSucceedInfo(JSON.getString(j, "SucceedInfo", ""));
                result.setRank(JSON.getInt(j, "rank_nation", 0));
				return result;
			}
		}
		return null;
	}

	/**
	 * An empty number counts as marked without any lookup; otherwise the normalized form is
	 * checked in the table.
	 */
	public boolean isMarked(String num) {
		return TextUtils.isEmpty(num) ||
        mUserMarkedTable.isInTable(mPhoneNumberParser.parse(num).getNomalizedNumber());
	}

	/**
	 * For audio marks (type 1) the stored audio file is removed along with the table row.
	 */
	private void deleteLocalMark(String normalizedNumber, int markType) {
		mUserMarkedTable.removeItem(normalizedNumber);
		if (1 == markType) {
		  deleteMarkAudio(normalizedNumber);
		}
	}

	/**
	 * The number is parsed on the caller's thread. All table, network and file work runs in the
	 * background task, and the outcome reaches the listener through onCompletion.
	 */
	private void doAction(final String action, String number,
						  final String tag, final int goodOrBad,
						  final boolean isMissed, final int markType, final byte[] audioData,
						  final MarkListener lis) {
		final PhoneNumber phoneNumber = mPhoneNumberParser.parse(number);
		BackgroundTask<MarkResult> bgTask = new BackgroundTask<MarkResult>() {

			// Set to false only when a server cancel is skipped for lack of a connection, so
			// onCompletion can report -1 instead of -2.
			private AtomicBoolean isNetAvailible = new AtomicBoolean(true);

			@Override
			protected MarkResult doWork() throws Exception {
				String normlizedNumber = phoneNumber.getNomalizedNumber();

				boolean isDeleteMark = MARK_ACITION_CANCEL.equals(action);
				if (isDeleteMark) {
					// A cancel for an item never sent to the server is handled locally and makes
					// no network call.
					MarkItem oldItem = mUserMarkedTable.querySingleItem(normlizedNumber);
					if (!oldItem.isSent()) {
						//本地删除
						deleteLocalMark(normlizedNumber, markType);
						return MarkResult.localActionResult();
					}
				}

				// 服务器删除
				if (isDeleteMark && !mNetworkStatusService.currentNetworkStatus().isNetworkConnected()) {
					isNetAvailible.set(false);
					return null;
				}

				// Only the URL-encoded tag goes to the server; the local table keeps the raw tag.
				String encodedTag = URLEncoder.encode(tag);
				JSONObject j = getNetResult(action, normlizedNumber, encodedTag,
						isMissed, goodOrBad, markType, audioData);
				MarkResult result = parse(j);
				// On a parsed success, a cancel deletes the local mark. An upload is stored with
				// sent=true and, for audio, its bytes are saved to file.
				if (result != null) {
					if (isDeleteMark) {
						deleteLocalMark(normlizedNumber, markType);
					} else {
					  mUserMarkedTable.insertOrUpdate(normlizedNumber, tag, true, markType);
					  if (1 == markType && audioData != null) {
              saveMarkAudio(normlizedNumber, audioData);
					  }
					}
					return result;
				} else {
					// On failure, an upload is kept with sent=false so SendingMarkItemsTask
					// resends it later; a failed cancel leaves the local row as it was.
					if (!isDeleteMark) {
					  mUserMarkedTable.insertOrUpdate(normlizedNumber, tag, false, markType);
					  if (1 == markType && audioData != null) {
              saveMarkAudio(normlizedNumber, audioData);
					  }
					}
				}
				return null;
			}

			@Override
			protected void onCompletion(MarkResult result, Throwable e,
					boolean isCanceled) {
				// Success passes the parsed result. Other failures give -2 with the number. An
				// offline cancel gives -1 with a null number.
				if (result != null && lis != null) {
					lis.onSuccess(phoneNumber, result);
				} else if (isNetAvailible.get() && lis != null) {
					lis.onFailed(phoneNumber, -2);
				} else if (lis != null){
					lis.onFailed(null, -1);
				}
			}
		};
		// With no listener, nothing needs the completion callback, so the task is marked one-way.
		if (lis == null) {
			bgTask.setIsOnewayTask(true);
		}
		mThreadingService.runBackgroundTask(bgTask);
	}

	@Override
	public void unMark(String number, String tag, boolean isMissed, MarkListener lis) {
		doAction(MARK_ACITION_CANCEL, number,
				tag, -1, isMissed, 0, null, lis);
	}

	@Override
	public void mark(String number, String tag, int goodOrBad,
			boolean isMissed, MarkListener lis) {
		doAction(MARK_ACITION_UPLOAD, number,
				tag, goodOrBad, isMissed, 0, null, lis);
	}

	@Override
	public void markAudio(String number, boolean isMissed, byte[] audioData, MarkListener lis) {
		// Audio marks use the fixed tag "#$audio#$" and mark type 1. goodOrBad is 0 here, so
		// good=0 is sent with the upload.
		doAction(MARK_ACITION_UPLOAD, number,
			"#$audio#$", 0, isMissed, 1, audioData, lis);
	}

	@Override
	public void unMarkAudio(String number, boolean isMissed, MarkListener lis) {
		// The -1 keeps good off the request, and the null audio makes getNetResult use GET.
		doAction(MARK_ACITION_CANCEL, number,
			"#$audio#$", -1, isMissed, 1, null, lis);
	}

	@Override
	public void onNetworkChanged(INetworkStatus status) {
		// Each network status change asks the scheduler to run the batch resend task
		// asynchronously with the new status.
		mTaskScheduler.runAsync(status);
	}

	@Override
	public ArrayList<MarkItem> getAllMarkItems() {
		return mUserMarkedTable.queryAllItems();
	}

	@Override
	public boolean hasPoped(String number) {
		// An empty number counts as already popped.
		return TextUtils.isEmpty(number) ||
        mPopMarkTable.isExist(mPhoneNumberParser.parse(number).getNomalizedNumber());
	}

	@Override
	public void setAsPoped(String number) {
		if (!TextUtils.isEmpty(number)) {
			mPopMarkTable.insertPopedNum(mPhoneNumberParser.parse(number).getNomalizedNumber());
		}
	}

	@Override
	public MarkItem getSingleItem(PhoneNumber number) {
		return mUserMarkedTable.querySingleItem(number.getNomalizedNumber());
	}

	@Override
	public void checkAchievement(final MarkListener lis) {
		// Fetches the achievement API with a plain GET and reads the reply through the same parse
		// as single uploads. Callers must pass a listener, because onCompletion calls it without a
		// null check.
		mThreadingService.runBackgroundTask(new BackgroundTask<MarkResult>() {

			private boolean isNetAvailible = true;

			@Override
			protected MarkResult doWork() throws Exception {
				if (!mNetworkStatusService.currentNetworkStatus().isNetworkConnected()) {
					isNetAvailible = false;
					return null;
				}
				URIBuilder builder = new URIBuilder(mCheckAchievement.getHostApi().getHost(),
						mCheckAchievement.getHostApi().getAPI());

				JSONObject j = mHttpService.fetchJsonByGet(builder.toURI());
				return parse(j);
			}

			@Override
			protected void onCompletion(MarkResult result, Throwable exception,
					boolean cancelled) {
				if (result != null) {
					lis.onSuccess(null, result);
				} else if (isNetAvailible) {
					lis.onFailed(null, -2);
				} else {
					lis.onFailed(null, -1);
				}
			}
		});
	}

	@Override
	public int getMarkCount() {
		return mUserMarkedTable.getMarkCount();
	}

	@Override
	public byte[] getAudio(String normNum) {
		if (TextUtils.isEmpty(normNum)) {
			return null;
		}
		// Serialized with saveMarkAudio and deleteMarkAudio on this instance, so reads do not
		// overlap this service's writes or deletes of the same file.
		synchronized (this) {
			final String path = getAudioFilePath(normNum);
			return FileUtil.readBytes(path);
		}
	}

  private void saveMarkAudio(String normNum, byte[] audioData) {
    if (TextUtils.isEmpty(normNum) || audioData == null || audioData.length == 0) {
      return;
    }
    synchronized (this) {
      final String path = getAudioFilePath(normNum);
      FileUtil.writeBytes(path, audioData);
    }
  }

  private void deleteMarkAudio(String normNum) {
    if (TextUtils.isEmpty(normNum)) {
      return;
    }
    synchronized (this) {
      final String path = getAudioFilePath(normNum);
      FileUtil.deleteFile(path);
    }
  }

  /**
   * For normalized number 12345 this yields the data root joined with mark_audio and then
   * 12345.audio.
   */
  private String getAudioFilePath(String normNumber) {
    String dir = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), AUDIO_DIR);
    return Path.appendedString(dir, String.format("%s.audio", normNumber));
  }

	/**
	 * Type 1 returns the default tags, type 2 the user-added tags, and any other value all tags.
	 * If checkInitAndUpgrade fails, a new empty list is returned.
	 */
	@Override
	public List<TagItem> getTagList(int type) {
    synchronized (this) {
      List<TagItem> list;
      if (!checkInitAndUpgrade()) {
        return new ArrayList<TagItem>();
      }
      switch (type) {
        case 1:
          list = mTagManager.getDefaultTags();
          break;
        case 2:
          list = mTagManager.getUserAddedTags();
          break;
        default:
          list = mTagManager.getAll();
          break;
      }
      return list;
    }
	}

	@Override
	public void addTag(TagItem target) {
		synchronized (this) {
			if (checkInitAndUpgrade()) {
				mTagManager.add(target);
			}
		}
	}

	@Override
	public void removeTag(TagItem target) {
		synchronized (this) {
			if (checkInitAndUpgrade()) {
				mTagManager.remove(target);
			}
		}
	}

	/**
	 * A fresh TagManager replaces the one built in the constructor or dropped by
	 * onClearInitedState.
	 */
	@Override
	public void onInitialize() {
		super.onInitialize();
		mTagManager = new TagManager();
		mTagManager.init();
	}

	/**
	 * Moves the downloaded file to the updated-tags path. On success the service is set uninited,
	 * so the next tag call reinitializes through checkInitAndUpgrade.
	 */
	@Override
	public boolean onUpdate(SvcUpdateContext ctx) {
		synchronized (this) {
			final boolean r = FileUtil.renameFile(ctx.getURI(), getUpdatedFilePath());
			if (r) {
				setUnInited();
			}
			return r;
		}
	}

	/**
	 * The updated tag file is deleted when no updated info exists or its version is not newer than
	 * the default. Audio marks are then cleared in the background.
	 */
	@Override
	public void onSvcUpgrade(int currentBuild, int previousBuild) {
		SvcInfo info = getUpdatedInfo();
		if (info == null || info.getVersionNumber() <= getDefaultInfo().getVersionNumber()) {
			FileUtil.deleteFile(getUpdatedFilePath());
		}
		removeAudioMarks();
	}

	private void removeAudioMarks() {
		mThreadingService.runBackgroundTask(new Runnable() {

			@Override
			public void run() {
				try {
					// Passes mark type 1, the type used for audio marks, and logs any failure
					// instead of letting it escape the runnable.
					mUserMarkedTable.removeItems(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String getUpdatedFilePath() {
		return Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(),
				"tag_default_updated.xml");
	}

	@Override
	public void saveAllTags() {
		synchronized (this) {
			if (checkInitAndUpgrade()) {
				mTagManager.save();
			}
		}
	}

	@Override
	public boolean isPresetTag(String tag) {
		synchronized (this) {
			if (!checkInitAndUpgrade()) {
				return false;
			}
			return mTagManager.isPresetTag(tag);
		}
	}

	/**
	 * Tag methods call checkInitAndUpgrade before they touch mTagManager, which is null from here
	 * until the next initialization.
	 */
	@Override
	public void onClearInitedState() {
		mTagManager = null;
	}

	/**
	 * Resends unsent marks. Text marks go as one encoded GET parameter and audio marks as one
	 * POST, and items are flagged as sent only after the server reports Result 0.
	 */
	private class SendingMarkItemsTask implements Callable<Boolean> {

		/**
		 * 批量上传文本tag
		 */
		private boolean sendTextMarkItems(ArrayList<MarkItem> items) {
			if (items.size() == 0) {
				return true;
			}
			//various number need to send
			StringBuilder marks = new StringBuilder();
			// Walks the list backwards, so items A=x and B=y give "B=y&A=x". The last pair
			// written, for index 0, gets no trailing ampersand.
			for (int i = items.size() - 1; i >= 0; i--) {
				MarkItem item = items.get(i);
				marks.append(String.format("%s=%s%s", item.getNumber(), URLEncoder.encode(item.getTag()), i != 0 ? "&" : ""));
			}
			URIBuilder builder = new URIBuilder(mUploadBatchTaskInfo.getHostApi().getHost(),
					mUploadBatchTaskInfo.getHostApi().getAPI());
			builder.addParam(MARK_TYPE_PARAM, String.valueOf(0));
			builder.addAdditionalParam("nums", new Base64CryptoCoding().encodeUTF8ToUTF8(marks.toString()));
			try {
				// Takes the HttpService from the system registry, not the injected mHttpService.
				HttpService hs = ValdatraSystem.getCurrent()
						.getService(HttpService.class);
				JSONObject json = hs.fetchJsonByGet(builder.toURI());
				if (json == null) {
					return false;
				}
				final int succeed = 0;
				// Every item in the batch is marked sent together. A caught IOException, a null
				// reply or a non-zero Result all return false and leave the items unsent.
				if (JSON.getInt(json, "Result", -1) == succeed) {
					mUserMarkedTable.setAsMarked(items);
					return true;
				}
			} catch (IOException e) {
			}
			return false;
		}

		/**
		 * 批量上传音频
		 */
		private boolean sendAudioMarkItems(ArrayList<MarkItem> items) {
			if (items.size() == 0) {
				return true;
			}
			URIBuilder builder = new URIBuilder(mUploadBatchTaskInfo.getHostApi().getHost(),
					mUploadBatchTaskInfo.getHostApi().getAPI());
			builder.addParam(MARK_TYPE_PARAM, String.valueOf(1));
			try {
			  HashMap<String, String> postData = new HashMap<String, String>();
			  // Each item's audio is read from its file and posted as "audio_" plus the number.
			  // Items with no readable audio add nothing, yet they are still marked sent if the
			  // batch succeeds.
			  for (MarkItem item : items) {
          byte[] audioBytes = getAudio(item.getNumber());
          if (audioBytes != null && audioBytes.length > 0) {
            String audioStr = mAudioDataEncoding.encodeBytesToUTF8(audioBytes);
            if (!TextUtils.isEmpty(audioStr)) {
              postData.put("audio_" + item.getNumber(), audioStr);
            }
          }
			  }

				HttpService hs = ValdatraSystem.getCurrent()
						.getService(HttpService.class);
				JSONObject json = hs.fetchJsonByPost(builder.toURI(), postData);
				if (json == null) {
					return false;
				}
				final int succeed = 0;
				if (JSON.getInt(json, "Result", -1) == succeed) {
					mUserMarkedTable.setAsMarked(items);
					return true;
				}
			} catch (IOException e) {
			}
			return false;
		}

		@Override
		public Boolean call() throws Exception {
			ArrayList<MarkItem> list = mUserMarkedTable.queryUnMarkedItems();
			if (list != null && list.size() != 0) {
				ArrayList<MarkItem> textItems = new ArrayList<MarkItem>();
				ArrayList<MarkItem> audioItems = new ArrayList<MarkItem>();
				for (MarkItem item : list) {
					// Type 0 items go in the text batch. At most 5 type 1 items are sent per run,
					// and any further items wait for a later run.
					if (item.getMarkType() == 0) {
						textItems.add(item);
					} else if (item.getMarkType() == 1) {
						final int audioLimit = 5;
						if (audioItems.size() < audioLimit) {
							audioItems.add(item);
						}
					}
				}
				final boolean resultText = sendTextMarkItems(textItems);
				final boolean resultAudio = sendAudioMarkItems(audioItems);
				// An empty batch counts as success, so with no text items and a failed audio batch
				// this is false || true = true.
				return resultText || resultAudio;
			}
			// Nothing unsent also counts as success.
			return true;
		}

	}
}
