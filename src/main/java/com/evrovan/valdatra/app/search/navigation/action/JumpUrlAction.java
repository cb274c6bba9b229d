/*
 * Opens a partner web page: doAction passes the title and URL fixed at construction to
 * ResultPartnerDetailActivity through its initIntent helper. When no network is connected, a toast
 * is shown and no activity starts. The param argument is ignored.
 */
package com.evrovan.valdatra.app.search.navigation.action;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;

public class JumpUrlAction extends BaseAction {
	private String mUrl;
	private String mTitle;

	public JumpUrlAction(String title, String url) {
		super();
		this.mUrl = url;
		this.mTitle = title;
	}

	@Override
	public void doAction(Context context, Object param) {
		gotoPartnerWebPage(context, mTitle, mUrl);
	}

	private static void gotoPartnerWebPage(Context context, String title,
			String url) {
		if (!isNetWorkConnected()) {
			ValdatraToast.getInstance()
					.show("\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5");
			return;
		}
		Intent it = new Intent(context, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(it, title, url, true);
		context.startActivity(it);
	}
}
