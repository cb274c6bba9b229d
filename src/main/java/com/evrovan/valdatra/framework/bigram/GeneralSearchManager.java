/*
 * Runs incremental searches on one HandlerThread and posts results to the foreground. Each query
 * is compared with the previous one: keys past the shared prefix are popped and the new tail is
 * pushed. A result is posted no sooner than 300 ms after the latest query call, and only if no
 * newer query is waiting.
 */
package com.evrovan.valdatra.framework.bigram;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.util.ThreadingService;

import java.util.concurrent.atomic.AtomicLong;

public class GeneralSearchManager {
	private QueryThread queryThread;
	/**
	 * volatile because query and stop write it on the caller's thread while updateUi reads it on
	 * the query and foreground threads; null after stop.
	 */
	private volatile Handler mQueryHandler;

	public GeneralSearchManager(OnQueryFinished queryFinishedHandler,
			ISearchWorkerAction action) {
		queryThread = new QueryThread(queryFinishedHandler, action);
		queryThread.start();
		this.mQueryHandler = queryThread.getHandler();
	}

	public void query(String s) {
		if (this.mQueryHandler != null) {
			this.lStartTime.set(System.currentTimeMillis());
			Message msg = new Message();
			msg.what = QueryThread.QUERY;
			msg.obj = s;
			this.mQueryHandler.sendMessage(msg);
		}
	}

	public void stop() {
		try {
			if (this.mQueryHandler != null) {
				this.mQueryHandler.removeMessages(QueryThread.QUERY);
				// Pending queries are dropped and the looper quits. Nulling the handler also makes
				// any queued foreground delivery skip its callback.
				queryThread.getLooper().quit();
				this.mQueryHandler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static long MIN_DURAION_TIME = 300L;

	private AtomicLong lStartTime = new AtomicLong();

	/**
	 * Runs on the calling thread, bypassing the handler, yet shares lastQuery and currentQuery
	 * with the query thread.
	 */
	public ResultMatchObj queryForTest(String s) {
		return queryThread.mQueryCallBack.queryInternal(s);
	}

	/**
	 * Returns 0 when one string is a prefix of the other. "abc" then "abd" gives 2; "ab" then
	 * "abc" gives 0, so all old keys are popped and "abc" is pushed again.
	 */
	private static int queryStartPoint(String lq, String cq) {
		int minLen = Math.min(lq.length(), cq.length());
		for (int i = 0; i < minLen; ++i) {
			if (lq.charAt(i) != cq.charAt(i))
				return i;
		}
		return 0;
	}

	private class QueryThread extends HandlerThread {
		private ISearchWorkerAction mWorkerAction;
		private OnQueryFinished mQueryFinishedHandler;

		private class QueryCallBack implements Handler.Callback {

			private String lastQuery = "";
			private String currentQuery = "";

			@Override
			public boolean handleMessage(Message msg) {
				ResultMatchObj reuslt = null;

				switch (msg.what) {
				case QUERY:
					reuslt = queryInternal((String) msg.obj);
					break;
				default:
					break;
				}
				updateUi(reuslt);
				return true;
			}

			public ResultMatchObj queryInternal(String query) {
				ResultMatchObj result;
				// initAction runs on every query, so workers are created as soon as the service
				// can supply them.
				if (!checkInit()) {
					Log.e("contact search", "query thread init failed");
					result = mWorkerAction.getEmptyResult(query);
				} else {
					this.lastQuery = this.currentQuery;
					this.currentQuery = query == null ? "" : query;
					result = this.doQuery();
				}

				return result;
			}

			private ResultMatchObj doQuery() {
				ResultMatchObj resultList = null;
				// An empty query clears both stacks and reports an empty result.
				if (TextUtils.isEmpty(this.currentQuery)) {
					this.clearStackAction();
				} else {
					resultList = this.queryString();
				}

				if (resultList == null) {
					resultList = mWorkerAction.getEmptyResult(this.currentQuery);
				}

				return resultList;
			}

			private ResultMatchObj queryString() {
				ResultMatchObj resultList;
				int queryStartPoint = GeneralSearchManager.queryStartPoint(
						this.lastQuery, this.currentQuery);
				String progressStr = this.currentQuery
						.substring(queryStartPoint);
				if (!TextUtils.isEmpty(progressStr)) {
					// Pops the old keys past the shared prefix without a result, then pushes the
					// new tail and returns its result. For "abc" then "abx": pop c, push x.
					this.regress(this.lastQuery.length() - queryStartPoint,
							false);
					resultList = this.progress(progressStr);
				} else {
					resultList = this.regress(this.lastQuery.length()
							- queryStartPoint, true);
				}
				return resultList;
			}

			private ResultMatchObj regress(int count, boolean shouldReturn) {
				if (count == 0) {
					return null;
				}
				// count - 1 keys are popped silently and the last with shouldReturn, so only one
				// result list is built.
				for (int i = count; i > 1; i--) {
					this.delOneAction(false);
				}
				return this.delOneAction(shouldReturn);
			}

			private ResultMatchObj progress(String progressStr) {
				if (TextUtils.isEmpty(progressStr))
					return null;
				return this.progressAction(progressStr);
			}

			private ResultMatchObj delOneAction(boolean shouldReturn) {
				return mWorkerAction.delOneAction(shouldReturn,
						this.currentQuery);
			}

			private void clearStackAction() {
				mWorkerAction.clearStackAction();
			}

			private ResultMatchObj progressAction(String progressStr) {
				return mWorkerAction.progressAction(progressStr,
						this.currentQuery);
			}
		}

		public final static int QUERY = 1;

		public QueryThread(OnQueryFinished queryFinishedHandler,
				ISearchWorkerAction workerAction) {
			super("queryContact");
			mWorkerAction = workerAction;
			mQueryFinishedHandler = queryFinishedHandler;
		}

		private boolean checkInit() {
			return mWorkerAction.initAction();
		}

		private void updateUi(final ResultMatchObj result) {
			if (mQueryFinishedHandler == null
					|| GeneralSearchManager.this.mQueryHandler == null) {
				return;
			}
			// For a query sent 120 ms ago the post waits 180 ms; after 300 ms or more it runs at
			// once.
			long duration = System.currentTimeMillis()
					- GeneralSearchManager.this.lStartTime.get();
			long l = MIN_DURAION_TIME > duration ? MIN_DURAION_TIME
					- duration : 0;
			ThreadingService.getInst().runForegroundTask(new Runnable() {
				@Override
				public void run() {
					// Checked again on the foreground thread, so a newer pending query or a stop
					// in the meantime drops this result.
					if (mQueryFinishedHandler != null
							&& GeneralSearchManager.this.mQueryHandler != null
							&& !GeneralSearchManager.this.mQueryHandler
									.hasMessages(QueryThread.QUERY))
						mQueryFinishedHandler.onQueryFinished(result);
				}
			}, l);
		}

		private QueryCallBack mQueryCallBack;

		/**
		 * One callback per thread, shared by every Handler from getHandler and by queryForTest.
		 */
		private QueryCallBack newQueryCallBack() {
			if (mQueryCallBack == null) {
				mQueryCallBack = new QueryCallBack();
			}
			return mQueryCallBack;
		}

		public Handler getHandler() {
			return new Handler(getLooper(), newQueryCallBack());
		}

	}
}
