package com.evrovan.valdatra.framework.pingback;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.BaseTable;
import com.evrovan.valdatra.core.database.DB;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.network.INetworkStatus;
import com.evrovan.valdatra.core.network.OnNetworkChangedListener;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.JSON;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.network.URIBuilder;
import com.evrovan.valdatra.framework.service.NetworkTaskInfo;
import com.evrovan.valdatra.framework.service.PeriodicalNetworkTaskScheduler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Keeps pingback counters and contents in the "pingback" table and posts them, with the items of
 * the registered producers, to the PingBack host once per period when the network allows. The
 * post carries one form field "pingback" = "name=value&..." (values URL-escaped), coded like every
 * framework request; a reply {"status":"ok"} clears what was sent.
 */
public class PingbackServiceImp implements IPingbackService, OnNetworkChangedListener {
	private static final String FIELD = "pingback";
	private static final String STATUS_OK = "ok";
	private static final String CONTENT_SEPARATOR = ",";

	private final NetworkTaskInfo mTaskInfo;
	private final PingbackTable mTable;
	private final IThreadingService mThreadingSvc;
	private final PeriodicalNetworkTaskScheduler mScheduler;
	private final List<IPingbackContentProducer> mProducers = new CopyOnWriteArrayList<IPingbackContentProducer>();

	public PingbackServiceImp(NetworkTaskInfo info, DB db, IThreadingService threadingSvc) {
		mTaskInfo = info;
		mTable = new PingbackTable(db);
		mThreadingSvc = threadingSvc;
		mScheduler = new PeriodicalNetworkTaskScheduler(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return sendPending();
			}
		}, info.getPeriodMillis(), info.getTimeKeeperKey());
	}

	@Override
	public void increamentPingBackCount(String name) {
		addPingBackCount(name, 1);
	}

	@Override
	public void addPingBackCount(String name, int count) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		mTable.addCount(name, count);
	}

	@Override
	public void addPingBackContent(String name, String content, boolean overwrite) {
		if (TextUtils.isEmpty(name) || content == null) {
			return;
		}
		mTable.addContent(name, content, overwrite);
	}

	@Override
	public void registerPingbackContentProducer(IPingbackContentProducer producer) {
		if (producer != null) {
			mProducers.add(producer);
		}
	}

	/** Each argument is one "name=value" item. */
	@Override
	public void oneWaySendPingBack(final String... args) {
		if (args == null || args.length == 0) {
			return;
		}
		mThreadingSvc.runBackgroundTask(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				for (String a : args) {
					if (!TextUtils.isEmpty(a)) {
						if (sb.length() > 0) {
							sb.append('&');
						}
						sb.append(a);
					}
				}
				post(sb.toString());
			}
		});
	}

	@Override
	public void tryPingbackNow() {
		INetworkStatusService nss = ValdatraSystem.getCurrent().getService(
				INetworkStatusService.class);
		if (nss != null) {
			mScheduler.runAsync(nss.currentNetworkStatus());
		}
	}

	@Override
	public void onNetworkChanged(INetworkStatus status) {
		mScheduler.runAsync(status);
	}

	/** Sends the kept items and the producers' items; true when the server took them. */
	private boolean sendPending() {
		List<PingbackItem> items = mTable.getAll();
		StringBuilder sb = new StringBuilder();
		for (PingbackItem item : items) {
			if (item.count != 0) {
				appendItem(sb, item.name, String.valueOf(item.count));
			}
			if (!TextUtils.isEmpty(item.content)) {
				appendItem(sb, item.name, item.content);
			}
		}
		for (IPingbackContentProducer p : mProducers) {
			Map<String, String> produced = null;
			try {
				produced = p.producePingbackContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (produced != null) {
				for (Map.Entry<String, String> e : produced.entrySet()) {
					appendItem(sb, e.getKey(), e.getValue());
				}
			}
		}
		if (sb.length() == 0) {
			return true;
		}
		if (!post(sb.toString())) {
			return false;
		}
		mTable.removeSent(items);
		return true;
	}

	private static void appendItem(StringBuilder sb, String name, String value) {
		if (TextUtils.isEmpty(name) || value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
	}

	private boolean post(String payload) {
		try {
			HttpService hs = ValdatraSystem.getCurrent().getService(HttpService.class);
			HashMap<String, String> form = new HashMap<String, String>();
			form.put(FIELD, payload);
			JSONObject reply = hs.fetchJsonByPost(new URIBuilder(mTaskInfo.getHostApi()).toURI(),
					form);
			return STATUS_OK.equalsIgnoreCase(JSON.getString(reply, "status", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static class PingbackItem {
		String name;
		int count;
		String content;
	}

	private static class PingbackTable extends BaseTable {
		private static final String TABLE = "pingback";
		private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (name TEXT PRIMARY KEY, count INTEGER DEFAULT 0, content TEXT)";
		private static final String ENSURE_ROW = "INSERT OR IGNORE INTO " + TABLE
				+ " (name, count) VALUES (?, 0)";

		private static final CursorConverter CONVERTER = new CursorConverter() {
			@Override
			public Object toObject(Cursor cursor) {
				PingbackItem item = new PingbackItem();
				item.name = cursor.getString(0);
				item.count = cursor.getInt(1);
				item.content = cursor.getString(2);
				return item;
			}
		};

		PingbackTable(DB db) {
			super(db);
			execQuery(CREATE);
		}

		synchronized void addCount(String name, int count) {
			execQuery(ENSURE_ROW, new Object[] { name });
			execQuery("UPDATE " + TABLE + " SET count = count + ? WHERE name = ?",
					new Object[] { count, name });
		}

		synchronized void addContent(String name, String content, boolean overwrite) {
			execQuery(ENSURE_ROW, new Object[] { name });
			if (overwrite) {
				execQuery("UPDATE " + TABLE + " SET content = ? WHERE name = ?",
						new Object[] { content, name });
			} else {
				execQuery("UPDATE " + TABLE + " SET content = CASE WHEN content IS NULL OR content = ''"
						+ " THEN ? ELSE content || ? || ? END WHERE name = ?",
						new Object[] { content, CONTENT_SEPARATOR, content, name });
			}
		}

		@SuppressWarnings("unchecked")
		synchronized List<PingbackItem> getAll() {
			ArrayList<PingbackItem> items = new ArrayList<PingbackItem>();
			resultListFromQuery("SELECT name, count, content FROM " + TABLE, items, CONVERTER);
			return items;
		}

		/** Takes off what was sent; what was added meanwhile stays. */
		synchronized void removeSent(List<PingbackItem> sent) {
			for (PingbackItem item : sent) {
				execQuery("UPDATE " + TABLE + " SET count = count - ? WHERE name = ?",
						new Object[] { item.count, item.name });
				if (item.content != null) {
					execQuery("UPDATE " + TABLE + " SET content = NULL WHERE name = ? AND content = ?",
							new Object[] { item.name, item.content });
					String prefix = item.content + CONTENT_SEPARATOR;
					execQuery("UPDATE " + TABLE + " SET content = substr(content, length(?) + 1)"
							+ " WHERE name = ? AND substr(content, 1, length(?)) = ?",
							new Object[] { prefix, item.name, prefix, prefix });
				}
			}
			execQuery("DELETE FROM " + TABLE + " WHERE count = 0 AND content IS NULL");
		}
	}
}
