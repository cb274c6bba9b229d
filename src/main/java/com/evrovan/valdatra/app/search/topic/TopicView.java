package com.evrovan.valdatra.app.search.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.valdatra.app.search.main.SearchActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.framework.topic.TopicItem;

/**
 * The topic banner: shows the topic's picture, and a tap runs the topic's action the way its
 * notification does (search its word, open its URL, or start the activity its act:// URL names).
 */
public class TopicView extends ImageView implements View.OnClickListener {
	private static final String ACTION_PREFIX = "act://";

	private TopicItem mTopicItem;

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTopicItem(TopicItem item) {
		mTopicItem = item;
		setImageBitmap(item.getPicture());
		setContentDescription(item.getTitle());
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TopicItem topic = mTopicItem;
		if (topic == null) {
			return;
		}
		Context context = getContext();
		String title = topic.getTitle() == null ? "" : topic.getTitle();
		String searchWord = topic.getSearchWord() == null ? "" : topic.getSearchWord();
		Intent intent = null;
		switch (topic.getAction()) {
		case TopicItem.TOPIC_ACTION_SEARCH:
			intent = new Intent(context, SearchActivity.class);
			intent.setAction("valdatra.intent.action.SEARCH_TOPIC");
			intent.putExtra("search_word", searchWord);
			break;
		case TopicItem.TOPIC_ACTION_JMP_URL:
			intent = new Intent(context, ResultPartnerDetailActivity.class);
			ResultPartnerDetailActivity.initIntent(intent, title, topic.getUrl());
			break;
		case TopicItem.TOPIC_ACTION_START_ACTIVITY:
			String url = topic.getUrl();
			if (!TextUtils.isEmpty(url) && url.startsWith(ACTION_PREFIX) && url.length() > ACTION_PREFIX.length()) {
				intent = new Intent(url.substring(ACTION_PREFIX.length()));
				intent.putExtra("intent_title", title);
				intent.putExtra("search_word", searchWord);
			}
			break;
		default:
			break;
		}
		if (intent == null) {
			return;
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
