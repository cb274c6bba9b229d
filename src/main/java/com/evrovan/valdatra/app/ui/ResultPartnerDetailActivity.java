package com.evrovan.valdatra.app.ui;

import android.content.Intent;

import com.evrovan.valdatra.app.search.main.ResultDetailActivity;

/**
 * The web page of a partner result, a detail link or a navigation jump URL: the result detail
 * page, for pages from any host.
 */
public class ResultPartnerDetailActivity extends ResultDetailActivity {
	private static final String KEY_JUMP_URL = "intent_jump_url";

	/**
	 * A jump URL page is a site to browse, so no link under DIANPING_PRE closes it.
	 */
	public static void initIntent(Intent intent, String title, String url, boolean isJumpUrl) {
		initIntent(intent, title, url);
		intent.putExtra(KEY_JUMP_URL, isJumpUrl);
	}

	@Override
	protected boolean isPageShown(String url) {
		return true;
	}

	@Override
	protected void suicide() {
		if (!getIntent().getBooleanExtra(KEY_JUMP_URL, false)) {
			super.suicide();
		}
	}
}
