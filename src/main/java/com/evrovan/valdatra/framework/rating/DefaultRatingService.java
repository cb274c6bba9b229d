/*
 * Serves ratings of phone numbers. The user's own ratings are written to and read from a local
 * table. Other people's ratings are fetched from an HTTP endpoint as a background task. A second
 * table records when the rating dialog was shown for a number. getOthersRating hands getRatingInfo
 * to the threading service; that method builds a GET URI with the num and sta params, fetches the
 * JSON and turns it into a RatingInfo through parseInfo. The caller's callback then gets the
 * result. Both tables share the one DB given to the constructor.
 */
package com.evrovan.valdatra.framework.rating;

import android.text.TextUtils;

import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultRatingService implements IRatingService {
	
	private static final String KEY_TIME_STAMP = "timestamp";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_FROM = "from";
	private static final String KEY_AVG_GRADE = "avg_grade";
	private static final String KEY_GRADE = "grade";
	private static final String KEY_MORE = "more";
	private RatingDB ratingDb;
	private RatingPopCount rpcDb;
	private NetworkTaskInfo nti;
	private HttpService hsv;
	
	public DefaultRatingService(DB db, NetworkTaskInfo nti, HttpService hsv) {
		this.ratingDb = new RatingDB(db);
		this.rpcDb = new RatingPopCount(db);
		this.nti = nti;
		this.hsv = hsv;
	}
	
	@Override
	public RatingItem getMyRating(String incomingNumber) {
		return ratingDb.getMyRating(incomingNumber);
	}

	@Override
	public void getOthersRating(final String number, final int sta,
			final fetchRatingFinished frf) {
		// onCompletion forwards only the result; exception and cancelled are not passed on. A null
		// frf drops the result.
		ThreadingService.getInst().runBackgroundTask(new BackgroundTask<RatingInfo>() {

			@Override
			protected RatingInfo doWork() throws Exception {
				return getRatingInfo(number, sta);
			}
			
			@Override
			protected void onCompletion(RatingInfo result, Throwable exception,
					boolean cancelled) {
				if (frf != null) {
					frf.fetchFinished(result);
				}
			}
		});
	}

	@Override
	public void addNewRating(RatingItem item) {
		// 本地数据库添加
		ratingDb.insertNewRatingItem(item);
	}
	
	/**
	 * Returns null when the request fails or the top-level JSON can't be read. Both exceptions are
	 * only printed, so callers of the callback must handle a null RatingInfo.
	 */
	private RatingInfo getRatingInfo(String number, int sta) {
		RatingInfo info = null;
 		URIBuilder ub = new URIBuilder(nti.getHostApi());
		ub.addParam("num", number);
		ub.addParam("sta", String.valueOf(sta));
		try {
			JSONObject result = hsv.fetchJsonByGet(ub.toURI());
			info = parseInfo(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	private RatingInfo parseInfo(JSONObject json) throws JSONException {
		RatingInfo result = new RatingInfo();
		// A missing avg_grade gives an average of 0.
		result.setAvgRating((float)JSON.getDouble(json, KEY_AVG_GRADE, 0));
		JSONArray comments = JSON.getArray(json, "comments", null);
		if (comments != null) {
			for (int i = 0; i < comments.length(); i++) {
				// Each entry is parsed on its own, so any exception skips only that comment. For
				// example, a timestamp of "abc" makes Long.parseLong throw and the entry is
				// dropped.
				try {
					JSONObject comment = comments.getJSONObject(i);
					
					RatingInfo.Comment item = RatingInfo.Comment.createNormalItem();
					String rater = JSON.getString(comment, KEY_FROM, "");
					String dateStr = JSON.getString(comment, KEY_TIME_STAMP, "0");
					String commentStr = JSON.getString(comment, KEY_CONTENT, "");
					Integer grade = JSON.getInt(comment, KEY_GRADE, 0);
					
					// Entries with an empty from or content are left out. A missing timestamp
					// defaults to "0", so it passes this check and the date becomes 0.
					if (!TextUtils.isEmpty(rater) && !TextUtils.isEmpty(dateStr) && !TextUtils.isEmpty(commentStr)) {
						item.setRater(rater);
						item.setDate(Long.parseLong(dateStr));
						item.setCommentContent(commentStr);
						item.setRating(grade == null ? 0 : grade.intValue());
						result.addComment(item);
					}
				} catch (Exception e) {
					
				}
			}
		}
		// A nonzero more adds one "more" marker after all normal comments, so it is always the
		// last item.
		int more = JSON.getInt(json, KEY_MORE, 0);
		if (more != 0) {
			RatingInfo.Comment item = RatingInfo.Comment.createMoreItem();
			result.addComment(item);
		}
		return result;
	}
	
	@Override
	public void ratingDialogPopedInc(String number) {
		// The pop-count table ignores empty numbers and stores the current time for the others.
		rpcDb.insert(number);
	}

	@Override
	public boolean isRatingDialogPoped(String number) {
		// An empty or null number counts as already shown, so it never looks eligible for the
		// dialog.
		if (TextUtils.isEmpty(number)) {
			return true;
		} else {
			return rpcDb.isRatingDialogPoped(number);
		}
	}
}
