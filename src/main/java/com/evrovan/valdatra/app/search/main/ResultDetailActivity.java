/*
 * Shows a result's page in a WebView under a title bar, with a loading dialog. The dialog stays
 * until a page accepted by isPageShown finishes, or until a 30-second foreground task hides both
 * the dialog and the WebView. shouldOverrideUrlLoading loads links in the same WebView, calls
 * suicide for pages directly under DIANPING_PRE other than history or login ones, and turns
 * slash-free tel: links into a local INTENT_ACTION_SEARCH_CALL_OUT broadcast carrying the search
 * context. Callers set the title and url through initIntent, and onDestroy cancels the pending
 * timeout.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.SlgBtnTitleLayout;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.IThreadingService;

public class ResultDetailActivity extends BaseActivity{

	private static final String KEY_TITLE = "intent_title";
	private static final String KEY_URL = "intent_url";
	public static final String INTENT_ACTION_SEARCH_CALL_OUT="com.sg.valdatra.ACTION_SEARCH_CALL_OUT";
	public static final String INTENT_EXTRA_searchType = "searchType";
	public static final String INTENT_EXTRA_searchWord = "searchWord";
	public static final String INTENT_EXTRA_name = "name";
	public static final String INTENT_EXTRA_number = "number";
	public static final String INTENT_EXTRA_source = "source";
	public static final String INTENT_EXTRA_rating = "rating";
	
	private String mCurrentSearchType;
	private String mCurrentSearchKeyword;
	private float rating;
	private String source;
	
	private ProgressDialog mLoading = null;
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_search_detail_layout);
		
		// Search type, keyword, rating and source are used only when building the call-out
		// broadcast.
		mCurrentSearchType=getIntent().getStringExtra("search_action_type");
		mCurrentSearchKeyword=getIntent().getStringExtra("search_action_keyword");
		rating=getIntent().getFloatExtra(INTENT_EXTRA_rating, -1F);
		source=getIntent().getStringExtra(INTENT_EXTRA_source);
		
		SlgBtnTitleLayout title = (SlgBtnTitleLayout) findViewById(R.id.result_detail_title);
		// The title doubles as the name sent in the call-out broadcast, which is why the listener
		// below captures it as final.
		final String txt = getIntent().getStringExtra(KEY_TITLE);
		title.setTitleText(txt);
		title.setBtnVisibility(View.GONE);
		title.setCloseVisible();
		title.setCloseOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResultDetailActivity.this.finish();
			}
		});
		
		showLoading();
		mWebView = (WebView) findViewById(R.id.result_detail_webview);
		// give up waiting for the page after 30 seconds
		ValdatraSystem.getCurrent().getService(
				IThreadingService.class).runForegroundTask(dismissLoading,
				30000);
		mWebView.getSettings().setJavaScriptEnabled(true);

		String mainUrl = getIntent().getStringExtra(KEY_URL);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// urlgo starts true, so any url not caught below is loaded here. Returning true
				// means the WebView never follows the link by itself; loadUrl does it.
				boolean urlgo=true;
				if(!TextUtils.isEmpty(url)){
					int pos=url.lastIndexOf("/");
					if(pos!=-1){
						String pre=url.substring(0, pos);
						// Reached only when the part before the last slash equals DIANPING_PRE.
						// For example, DIANPING_PRE + "/login" stays, while DIANPING_PRE + "/abc"
						// calls suicide, which finishes the activity.
						if(DIANPING_PRE.equals(pre)){
							String back=url.substring(pos);
							if(!TextUtils.isEmpty(back)&&(back.contains("history")||back.contains("login"))){
								urlgo=true;
							}
							else{
								suicide();
							}

						}
					}
					else{
						// A url with no slash at all, such as "tel:12345", goes to tel and is not
						// loaded.
						if(url.startsWith(DAIL_PRE)){
							tel(mCurrentSearchType,mCurrentSearchKeyword,url,txt,rating,source);
							urlgo=false;
						}
					}
				}
				
				if(urlgo){
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only a page that isPageShown accepts (here one under DIANPING_PRE) ends loading
				// and cancels the timeout; other finished pages leave the dialog up.
				if(!TextUtils.isEmpty(url)&&isPageShown(url)){
					dissmissLoading();
					ValdatraSystem.getCurrent().getService(
							IThreadingService.class).cancelForegroundTask(dismissLoading);
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.loadUrl(mainUrl);
	}

	private static final String DAIL_PRE="tel:";
	private static final String DIANPING_PRE="http://m.dianping.com";
	private static final String DIANPING_SHOP_PRE=DIANPING_PRE+"/shop";
	
	/**
	 * Runs after the 30-second delay unless it is cancelled first; it hides the WebView as well as
	 * the dialog.
	 */
	private Runnable dismissLoading = new Runnable() {

		@Override
		public void run() {
			dissmissLoading();
			mWebView.setVisibility(View.GONE);
		}
	};

	
	
	private void sendCallOutBroadcast(String searchType, String searchWord,
			String number, String name, float rating, String source) {
		Intent intentBroadcast = new Intent(INTENT_ACTION_SEARCH_CALL_OUT);
		intentBroadcast.putExtra(INTENT_EXTRA_searchType, searchType);
		intentBroadcast.putExtra(INTENT_EXTRA_searchWord, searchWord);
		intentBroadcast.putExtra(INTENT_EXTRA_number, number);
		intentBroadcast.putExtra(INTENT_EXTRA_name, name);
		intentBroadcast.putExtra(INTENT_EXTRA_rating, rating);
		intentBroadcast.putExtra(INTENT_EXTRA_source, source);

		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
	}
	
	private void tel(String searchType, String searchWord,String number,String name,float rating, String source){
		
		if (!TextUtils.isEmpty(number)) {
			// Strips everything up to the first colon and trims, so "tel: 12345" becomes "12345".
			// A colon in last place, as in "tel:", sends nothing.
			int indexTel = number.indexOf(":");
			if (indexTel >= 0) {
				if (indexTel == number.length() - 1) {
					return;
				}
				number = number.substring(indexTel + 1).trim();
				
			}

			if (!TextUtils.isEmpty(number)) {
				sendCallOutBroadcast(searchType, searchWord, number, name,
						rating, source);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the timeout from touching the dialog and WebView after the
		// activity is gone.
		ValdatraSystem.getCurrent().getService(
				IThreadingService.class).cancelForegroundTask(dismissLoading);
		mWebView.clearCache(false);
		super.onDestroy();
	}

	private void showLoading() {
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
		}
		// ProgressDialog.show builds and shows a new indeterminate, cancelable dialog, replacing
		// any dialog created above.
		mLoading = ProgressDialog.show(this, "", "正在加载", true, true);
	}
	private void dissmissLoading() {
		if (mLoading != null) {
			// Clearing mLoading makes a later call, from the timeout or another finished page, do
			// nothing.
			mLoading.dismiss();
			mLoading = null;
		}
	}
	public static void initIntent(Intent intent, String title, String url) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
	}
	
	/**
	 * Called for pages directly under DIANPING_PRE that are neither history nor login pages.
	 */
	protected void suicide() {
		finish();

	}

	/**
	 * Whether a finished page ends the loading; here only pages under DIANPING_PRE do.
	 */
	protected boolean isPageShown(String url) {
		return url.startsWith(DIANPING_PRE);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through WebView history unless the current page sits directly under
		// DIANPING_SHOP_PRE or has an empty url. In those cases, and when there is no history, the
		// default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			
			WebBackForwardList bl = mWebView.copyBackForwardList();
			WebHistoryItem item = bl.getCurrentItem();
			String url = item.getUrl();
			if(!TextUtils.isEmpty(url)){
				int pos=url.lastIndexOf("/");
				if(pos==-1){
					mWebView.goBack();
					return true;
				}
				String pre=url.substring(0, pos);
				// a shop page closes the screen instead of going back
				if(!DIANPING_SHOP_PRE.equals(pre)){
					mWebView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
