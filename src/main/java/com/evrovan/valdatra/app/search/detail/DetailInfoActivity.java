/*
 * Shows one place's detail page. On the first resume it does one of two things. If the intent
 * carries a shop id, it fetches and parses a detail record from one of two configured endpoints,
 * chosen by a boolean extra. If there is no id, it fills the page from a name and phone list in
 * the extras. A fetched entry becomes a vertical list of rows for phones, address, deals, coupons,
 * extra links, website, social page and source. Each row is appended by inflateItem to one
 * container, and a click records a pingback key, then opens a map, the dialer, a browser page or
 * another app's activity. The loading view stays up until mFetchRemoteDataCount reaches zero, so
 * both row building and the headline picture download must finish before showContent reveals the
 * page.
 */
package com.evrovan.valdatra.app.search.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.misc.appinfo.AppInfoManager;
import com.evrovan.valdatra.app.recommendation.RecommendConsts;
import com.evrovan.valdatra.app.search.detail.poi.BaiduPoiGenerator;
import com.evrovan.valdatra.app.search.detail.poi.GaoDePoiGenerator;
import com.evrovan.valdatra.app.search.detail.poi.IPoiGenerator;
import com.evrovan.valdatra.app.search.detail.poi.SogouPoiGenerator;
import com.evrovan.valdatra.app.startup.NetworkTaskInfoManager;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgBtnTitleLayout;
import com.evrovan.valdatra.app.util.CoordSysTransform;
import com.evrovan.valdatra.app.util.DownloadUtils;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.ResUtils;
import com.evrovan.valdatra.core.network.HttpService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.core.threading.IThreadingService;
import com.evrovan.valdatra.core.util.coding.Base64Coding;
import com.evrovan.valdatra.core.util.file.FileUtil;
import com.evrovan.valdatra.framework.network.HostApiInfo;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.network.URIBuilder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Callers pass data through the intent keys below. KEY_SHOP_ID chooses between the network path
 * and the offline fill. Latitude, longitude and tel_out are forwarded to the server only as a
 * complete trio.
 */
public class DetailInfoActivity extends Activity {
	public static final String KEY_SHOP_ID = "key_shop_id";

	public static final String KEY_EXTRA_LOGO_URL = "key_extra_merchant_LogoUrl";

	public static final String KEY_EXTRA_DATA_LAT = "lat";
	public static final String KEY_EXTRA_DATA_LON = "lon";
	public static final String KEY_EXTRA_DATA_TEL_OUT = "tel_out";

	public static final String KEY_SHOULD_TURN_TO_MAIN_PAGE = "key_should_turn_to_main_page";
	public static final String OPTION_SHARE_APPEND_INFO = "ShareAppendInfo";

	/**
	 * Read only when KEY_SHOP_ID is absent or empty. The page is then built from this name and the
	 * tel array with no network request.
	 */
	public static final String KEY_EXTRA_DATA_NAME = "key_extra_data_name";
	public static final String KEY_EXTRA_DATA_TEL_ARRAY = "key_extra_data_tel_array";
	public static final String KEY_IS_FROM_TUIJIAN = "key_is_from_tuijian";

	private View mEntireView;
	private TextView mName;
	private ViewGroup mContentViewGroup;
	private ImageView mPic;
	private LoadingEmptyTipView mLoading;
	private ViewGroup mRatingGroup;
	private TextView mRatingTitle;
	private RatingBar mRatingBar;

	private IThreadingService mThreadingService;
	private HttpService mHttpService;
	private INetworkStatusService mNetworkStatusService;

	/**
	 * Counts onResume calls so the load or offline fill runs once per instance. Coming back from a
	 * launched map, dialer or browser resumes again, but it neither rebuilds nor duplicates the
	 * rows.
	 */
	private int mCount = 0;
	/**
	 * Number of pending jobs that must finish before the loader is swapped for content.
	 * initContent adds one while it builds rows, and each remote picture download adds one.
	 */
	private AtomicInteger mFetchRemoteDataCount = new AtomicInteger(0);
	private String mShopID;
	/**
	 * Raw strings from the intent, added to the request only when all three are non-empty.
	 */
	private String mLat;
	private String mLon;
	private String mTelOut;
	private boolean mIsFromTuijian;
	private String mMerchantLogoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_search_detail_info_layout);

		mIsFromTuijian = getIntent()
				.getBooleanExtra(KEY_IS_FROM_TUIJIAN, false);

		mEntireView = findViewById(R.id.detail_info_entire);
		mLoading = (LoadingEmptyTipView) findViewById(R.id.detail_info_empty_view);
		mLoading.setDetail(this.getResources()
				.getString(R.string.try_again));// 重试　
		mLoading.setImg(R.drawable.valdatra_search_empty);
		mContentViewGroup = (ViewGroup) findViewById(R.id.detail_info_content);
		mPic = (ImageView) findViewById(R.id.detail_info_pic);
		// The tag stays null unless initContent stores a remote picture URL in it.
		mPic.setTag(null);
		mName = (TextView) findViewById(R.id.detail_info_name);

		mRatingGroup = (ViewGroup) findViewById(R.id.detail_info_rating_group);
		mRatingTitle = (TextView) findViewById(R.id.detail_info_rating_title);
		mRatingBar = (RatingBar) findViewById(R.id.detail_info_rating_bar);

		Intent intent = getIntent();
		mShopID = intent.getStringExtra(KEY_SHOP_ID);
		mLat = intent.getStringExtra(KEY_EXTRA_DATA_LAT);
		mLon = intent.getStringExtra(KEY_EXTRA_DATA_LON);
		mTelOut = intent.getStringExtra(KEY_EXTRA_DATA_TEL_OUT);
		if (intent.hasExtra(KEY_EXTRA_LOGO_URL)) {
			mMerchantLogoUrl = intent.getStringExtra(KEY_EXTRA_LOGO_URL);
		}

		// Looked up once and reused by the background tasks and click handlers.
		mThreadingService = ValdatraSystem.getCurrent().getService(
				IThreadingService.class);
		mHttpService = ValdatraSystem.getCurrent().getService(HttpService.class);
		mNetworkStatusService = ValdatraSystem.getCurrent().getService(
				INetworkStatusService.class);

		SlgBtnTitleLayout titleView = ((SlgBtnTitleLayout) findViewById(R.id.result_detail_title));
		titleView.setBtnVisibility(View.GONE);
		titleView.setCloseVisible();
		titleView.setCloseOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailInfoActivity.this.finish();
			}

		});
	}

	/**
	 * Returns true when there is no connection, after showing a long toast. Callers treat true as
	 * stop, so only a connected network returns false and lets the action go ahead.
	 */
	private boolean showToastIfNetDisconnected() {
		boolean rlt = true;
		
		if (!mNetworkStatusService.currentNetworkStatus().isNetworkConnected()) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
		} else {
			rlt = false;
		}
		
		return rlt;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCount++;
		// Only the first resume loads anything; later resumes leave the page as it is.
		if (mCount == 1) {
			if (!TextUtils.isEmpty(mShopID)) {
				if (!showToastIfNetDisconnected()) {
					mLoading.showLoading();
					mThreadingService
							.runBackgroundTask(new BackgroundTask<DetailInfoEntry>() {

								@Override
								protected DetailInfoEntry doWork()
										throws Exception {
									NetworkTaskInfoManager net_inst = NetworkTaskInfoManager
											.getInst();

									// The boolean extra picks which configured endpoint serves the
									// detail. The shop id is sent as detail_id either way.
									HostApiInfo url = mIsFromTuijian ? net_inst
											.getInfo(
													net_inst.RecommendDetail)
											.getHostApi() : net_inst.getInfo(
											net_inst.GetSearchDetail)
											.getHostApi();
									URIBuilder uriBuilder = new URIBuilder(url);
									uriBuilder.addParam("detail_id", mShopID);

									// The three parameters travel together: if any one of them is
									// empty, none is sent.
									if (!TextUtils.isEmpty(mLat)
											&& !TextUtils.isEmpty(mLon)
											&& !TextUtils.isEmpty(mTelOut)) {
										uriBuilder.addParam("lat", mLat);
										uriBuilder.addParam("lon", mLon);
										uriBuilder.addParam("tel_out", mTelOut);
									}
									return DetailInfoParser
											.parse(mHttpService
													.fetchJsonByGet(uriBuilder
															.toURI()));
								}

								@Override
								protected void onCompletion(
										DetailInfoEntry result,
										Throwable exception, boolean cancelled) {
									super.onCompletion(result, exception,
											cancelled);

									// A null result makes initContent show the empty view. The
									// exception and cancelled flags are not examined here.
									initContent(result);
								};
							});
				} else {
					// Offline with a shop id: no request is made, and the empty view replaces the
					// loader.
					mLoading.showEmptyView();
				}
			} else {
				// Offline fill: the default icon is used and content is shown at once, without
				// touching mFetchRemoteDataCount, since nothing is pending.
				String name = getIntent().getStringExtra(KEY_EXTRA_DATA_NAME);
				String[] tel = getIntent().getStringArrayExtra(
						KEY_EXTRA_DATA_TEL_ARRAY);
				if (!TextUtils.isEmpty(name)) {
					mName.setText(name);
				}
				if (tel != null && tel.length > 0) {
					initPhones(tel);
				}
				mPic.setImageResource(R.drawable.valdatra_search_detail_default_icon);
				findViewById(R.id.detail_info_empty_space_holder)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.detail_info_name_bg).setVisibility(
						View.INVISIBLE);
				mLoading.showContent();
				findViewById(R.id.detail_info_empty_mask).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Reveals the page only when no tracked work is pending. Every job calls this after
	 * decrementing, so whichever finishes last shows the content. postInvalidate can be posted
	 * from a non-UI thread.
	 */
	private void showContent() {
		if (mFetchRemoteDataCount.get() == 0) {
			mEntireView.postInvalidate();
			mLoading.showContent();
			findViewById(R.id.detail_info_empty_mask).setVisibility(View.GONE);
		}
	}

	/**
	 * A text rating title wins over the numeric rating, and with a title the bar's visibility is
	 * left as it was. Without one, the bar shows only for ratings above 0.1: 3.5 shows three and a
	 * half stars, while 0.0 hides the bar. The whole group hides when neither is shown.
	 */
	private void initRatingView(DetailInfoEntry entry) {
		boolean show = false;

		if (!TextUtils.isEmpty(entry.getRatingTitle())) {
			show = true;
			mRatingTitle.setText(entry.getRatingTitle());
			mRatingTitle.setVisibility(View.VISIBLE);
		} else {
			mRatingTitle.setVisibility(View.GONE);
			float rating = entry.getRatingNum();
			if (rating > 0.1f) {
				show = true;
				mRatingBar.setRating(rating);
				mRatingBar.setVisibility(View.VISIBLE);
			} else {
				mRatingBar.setVisibility(View.GONE);
			}
		}

		mRatingGroup.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Row order on screen follows the call order below, because each inflateItem call appends to
	 * the end of the container: phones, address, deal list, coupon list, extra list, website,
	 * social link, source.
	 */
	private void initContent(final DetailInfoEntry entry) {
		if (entry == null) {
			mLoading.showEmptyView();
		} else {
			// Holds the counter at one or more while rows are built, so a picture download that
			// finishes early cannot reveal a half-built page. With a picture URL the count goes 1,
			// then 2 when the download starts, back to 1 at the end of this method (showContent
			// does nothing), and 0 when the picture arrives. Without one it goes from 1 to 0 and
			// the page shows at once.
			mFetchRemoteDataCount.incrementAndGet();

			String picUrl = entry.getPicUrl();
			if (!TextUtils.isEmpty(picUrl)) {
				mPic.setTag(picUrl);
				setRemoteImageAsync(mPic, picUrl);
			} else {
				mPic.setImageResource(R.drawable.valdatra_search_detail_default_icon);
				findViewById(R.id.detail_info_name_bg).setVisibility(
						View.INVISIBLE);
			}

			initRatingView(entry);

			setText(mName, entry.getName());
			String phoneStr = initPhones(entry.getPhones());

			// Records name and joined phones as one Base64-encoded UTF-8 string. Name Cafe with
			// phones 123,456 encodes Cafe_123,456, and an empty name gives _123,456.
			PingbackService.getInst().addPingBackContent(
					"YP_DE@64",
					new Base64Coding().encodeUTF8ToUTF8(String.format("%s_%s",
							TextUtils.isEmpty(entry.getName()) ? "" : entry
									.getName(), phoneStr)), false);

			// The address row always shows its group separator and opens the map on click.
			// inflateItem skips it when the address is empty.
			inflateItem(null,
					R.drawable.valdatra_search_detail_poi_icon, entry.getAddr(),
					true, true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPOI(entry.getLat(), entry.getLon(),
									entry.getName());
						}
					});

			List<DetailInfoCommonActionItemEntry> tuanGou = entry
					.getTuanGouInfos();
			// One index serves all three list loops. Each loop flags its last item so that only
			// that row draws the group separator.
			int i = 0;
			if (tuanGou != null) {
				for (i = 0; i < tuanGou.size(); ++i) {
					final DetailInfoCommonActionItemEntry info = tuanGou.get(i);
					if (info != null) {
						String desc = info.getDesc();
						final String uriStr = info.getUriStr();
						// Rows lacking either a description or a link are left out entirely.
						if (!TextUtils.isEmpty(desc)
								&& !TextUtils.isEmpty(uriStr)) {
							String price = info.getExtra();
							// Price goes before the description and gets an orange span over the
							// price characters only. Price 30 with desc Lunch set gives "30 Lunch
							// set" with characters 0 to 2 colored. A null price leaves a leading
							// space and no span.
							SpannableString title = new SpannableString(
									(price == null ? "" : price) + " " + desc);
							if (price != null) {
								title.setSpan(new ForegroundColorSpan(Color
										.parseColor("#ff9500")), 0,
										price.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							inflateItem(
									info.getIconUrl(),
									ResUtils.getDefaultIconResID(info
											.getIconType()), title, true,
									i == tuanGou.size() - 1,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Deal rows pass one of two fixed default keys
											// depending on the source flag. Coupon and extra rows
											// pass an empty default, so getPingback may fall back
											// to a key chosen by icon type.
											sendPingback(getPingback(info,
													mIsFromTuijian,
													mIsFromTuijian ? "YP_BD_TG"
															: "YP_SD_TG"));
											doActions(uriStr,
													ResultPartnerDetailActivity.class);
										}
									});
						}
					}
				}
			}

			List<DetailInfoCommonActionItemEntry> coupons = entry
					.getCouponsInfos();
			if (coupons != null) {
				for (i = 0; i < coupons.size(); ++i) {
					final DetailInfoCommonActionItemEntry info = coupons.get(i);
					if (info != null) {
						final String desc = info.getDesc();
						final String uriStr = info.getUriStr();
						if (!TextUtils.isEmpty(desc)
								&& !TextUtils.isEmpty(uriStr)) {
							inflateItem(
									info.getIconUrl(),
									ResUtils.getDefaultIconResID(info
											.getIconType()), desc, true,
									i == coupons.size() - 1,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendPingback(getPingback(info,
													mIsFromTuijian, ""));
											doActions(uriStr,
													ResultPartnerDetailActivity.class);
										}
									});
						}
					}
				}
			}

			List<DetailInfoCommonActionItemEntry> extra = entry
					.getExtraInfo();
			if (extra != null) {
				for (i = 0; i < extra.size(); ++i) {
					final DetailInfoCommonActionItemEntry info = extra.get(i);
					if (info != null) {
						final String desc = info.getDesc();
						final String uriStr = info.getUriStr();
						if (!TextUtils.isEmpty(desc)
								&& !TextUtils.isEmpty(uriStr)) {
							inflateItem(
									info.getIconUrl(),
									ResUtils.getDefaultIconResID(info
											.getIconType()), desc, true,
									i == extra.size() - 1,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendPingback(getPingback(info,
													mIsFromTuijian, ""));
											doActions(uriStr,
													ResultPartnerDetailActivity.class);
										}
									});
						}
					}
				}
			}

			// Website, social and source rows are single optional entries and never draw a group
			// separator. Unlike list rows they are added even when their link is empty; a click
			// then only records the pingback, since doActions ignores an empty link.
			final DetailInfoCommonActionItemEntry webSite = entry.getWebSite();
			if (webSite != null) {
				inflateItem(webSite.getIconUrl(), ResUtils
						.getDefaultIconResID(webSite.getIconType()), webSite
						.getDesc(), true, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendPingback(getPingback(webSite, mIsFromTuijian, ""));
						doActions(webSite.getUriStr(),
								ResultPartnerDetailActivity.class);
					}
				});
			}

			final DetailInfoCommonActionItemEntry weibo = entry.getWeibo();
			if (weibo != null) {
				inflateItem(weibo.getIconUrl(), ResUtils.getDefaultIconResID(weibo.getIconType()),
						weibo.getDesc(), true, false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendPingback(getPingback(weibo, mIsFromTuijian, ""));
								doActions(weibo.getUriStr(),
										ResultPartnerDetailActivity.class);
							}
						});
			}

			final DetailInfoCommonActionItemEntry source = entry.getSource();
			if (source != null) {
				inflateItem(source.getIconUrl(), ResUtils.getDefaultIconResID(source.getIconType()),
						source.getDesc(), true, false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendPingback(getPingback(source, mIsFromTuijian, ""));
								doActions(source.getUriStr(),
										ResultPartnerDetailActivity.class);
							}
						});
			}

			// Releases the hold taken at the start. The page shows now unless a picture download
			// is still pending.
			mFetchRemoteDataCount.decrementAndGet();
			showContent();
		}
	}

	/**
	 * Picks the key for a row click, starting with the entry's own key for the current source
	 * flag. If that key is empty and no default was given, icon types 6 and 3 map to fixed keys.
	 * Otherwise the default is returned, even when empty, and sendPingback then records nothing.
	 */
	private String getPingback(final DetailInfoCommonActionItemEntry e,
			boolean isFromTuiJian, String defaultPB) {
		String pb = isFromTuiJian ? e.getPingbackFromTuijian() : e
				.getPingback();
		if (TextUtils.isEmpty(pb)) {
			if (TextUtils.isEmpty(defaultPB)) {
				int icon = e.getIconType();
				switch (icon) {
				case 6:
					return "YP_BD_JDMP";
				case 3:
					return "YP_BD_JDYD";
				}
			}
			pb = defaultPB;
		}

		return pb;
	}

	private void sendPingback(String pb) {
		if (!TextUtils.isEmpty(pb)) {
			PingbackService.getInst().increamentPingBackCount(pb);
		}
	}

	/**
	 * Joins all numbers with commas into one row: {010-1234, 5678} gives 010-1234,5678. The joined
	 * string is returned for the pingback. A click dials only the first number. Null or empty
	 * input adds no row and returns an empty string.
	 */
	private String initPhones(final String[] phones) {
		StringBuilder sb = new StringBuilder();
		if (phones != null && phones.length > 0) {
			for (int i = 0; i < phones.length; ++i) {
				sb.append(phones[i] + (i == phones.length - 1 ? "" : ","));
			}
			View v = inflateItem(null, R.drawable.valdatra_search_detail_phone_icon,
					sb.toString(), false, false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							call(phones[0]);
						}
					});
			// inflateItem returns null when the joined text is empty, as with a single empty
			// number, so the color change is guarded.
			if (v != null) {
				TextView tv = (TextView) v
						.findViewById(R.id.search_detail_info_item_title);
				tv.setTextColor(getResources().getColor(
						R.color.slg_search_lable_title_color));
			}
		}

		return sb.toString();
	}

	/**
	 * Downloads and decodes the picture as a background task counted in mFetchRemoteDataCount, so
	 * the page waits for it. The counter is released on success and failure alike, so a broken URL
	 * still lets the content appear.
	 */
	private void setRemoteImageAsync(final ImageView iv, final String urlStr) {
		mFetchRemoteDataCount.incrementAndGet();
		mThreadingService.runBackgroundTask(new BackgroundTask<Bitmap>() {

			@Override
			protected Bitmap doWork() throws Exception {

				URLConnection conn = null;
				InputStream is = null;
				try {
					URL url = new URL(urlStr);
					conn = url.openConnection();
					// Only connecting is bounded, at 20 seconds; no read timeout is set here.
					conn.setConnectTimeout(20 * 1000);
					conn.connect();
					is = conn.getInputStream();
					return BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					return null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}

			@Override
			protected void onCompletion(Bitmap result, Throwable exception,
					boolean cancelled) {
				super.onCompletion(result, exception, cancelled);
				if (result != null) {
					iv.setImageBitmap(result);
				}

				mFetchRemoteDataCount.decrementAndGet();
				showContent();
			}
		});
	}

	/**
	 * Creates one row, appends it to the content container and returns it; an empty title adds
	 * nothing and returns null. A non-negative iconID is used directly. Otherwise the icon comes
	 * from the cached file for iconUrl, or is downloaded into that path, with the default icon
	 * shown until the download succeeds.
	 */
	private View inflateItem(String iconUrl, int iconID, CharSequence title,
			boolean showArrow, boolean showSep, View.OnClickListener listener) {
		View v = null;
		if (!TextUtils.isEmpty(title)) {
			v = getLayoutInflater().inflate(
					R.layout.valdatra_search_detail_info_item, null);
			final ImageView iv = (ImageView) v
					.findViewById(R.id.search_detail_info_item_icon);
			if (iconID >= 0) {
				iv.setImageResource(iconID);
			} else {
				if (!TextUtils.isEmpty(iconUrl)) {
					String tempFilePath = RecommendConsts
							.getFilePathForUrl(iconUrl);
					if (FileUtil.isFileExist(tempFilePath)) {
						try {
							Bitmap bm = BitmapFactory
									.decodeFile(tempFilePath);
							iv.setImageBitmap(bm);
						} catch (Exception e) {
							e.printStackTrace();
							iv.setImageResource(R.drawable.valdatra_search_detail_default_item_icon);
						}
					} else {
						// The default icon is set right after the download starts, and onSuc
						// replaces it later; a failed download leaves the default in place.
						IThreadingService threadingService = ValdatraSystem
								.getCurrent()
								.getService(IThreadingService.class);
						DownloadUtils.downloadAsync(threadingService, iconUrl,
								tempFilePath,
								new DownloadUtils.DownLoadListener() {
									@Override
									public void onSuc(String filePath) {
										try {
											Bitmap bm = BitmapFactory
													.decodeFile(filePath);
											iv.setImageBitmap(bm);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(int no) {
									}
								});
						iv.setImageResource(R.drawable.valdatra_search_detail_default_item_icon);
					}
				} else {
					iv.setImageResource(R.drawable.valdatra_search_detail_default_item_icon);
				}
			}
			setText(v.findViewById(R.id.search_detail_info_item_title), title);
			// showSep swaps the thin divider line for the group separator: true hides the line and
			// shows the separator, false does the reverse. A hidden arrow is INVISIBLE, so it
			// still takes its space in the row.
			v.findViewById(R.id.search_detail_info_item_line).setVisibility(
					showSep ? View.GONE : View.VISIBLE);
			v.findViewById(R.id.search_detail_info_item_arr).setVisibility(
					showArrow ? View.VISIBLE : View.INVISIBLE);
			v.findViewById(R.id.search_detail_info_item_sep).setVisibility(
					showSep ? View.VISIBLE : View.GONE);
			if (listener != null) {
				v.setOnClickListener(listener);
			}
			mContentViewGroup.addView(v);
		}
		return v;
	}

	/**
	 * Ignores empty text and views that are not TextViews, so a missing value leaves the layout's
	 * existing text.
	 */
	private void setText(final View v, final CharSequence text) {
		if ((!TextUtils.isEmpty(text) && v instanceof TextView)) {
			TextView tv = (TextView) v;
			tv.setText(text);
		}
	}

	public static final String TRANS_TEMPLATE = "http://api.go2map.com/engine/api/translate/json?points=%f,%f&type=2";

	/**
	 * Opens a location unless a coordinate is zero or negative or the title is empty. The first
	 * installed map app among three checked packages gets a view intent built by its generator. If
	 * none is installed, the coordinates are converted in two steps and shown on a web map page.
	 */
	private void showPOI(double lat, double lon, String title) {
		if (lat <= 0 || lon <= 0 || TextUtils.isEmpty(title)) {
			return;
		}

		PingbackService.getInst().increamentPingBackCount("YP_D_DZ");

		IPoiGenerator poiGenerator = null;
		// The order of these checks decides which app wins when several are installed.
		if (AppInfoManager.isTargetAppExists("com.autonavi.minimap")) {
			poiGenerator = new GaoDePoiGenerator(lat, lon, title);
		} else if (AppInfoManager.isTargetAppExists("com.baidu.BaiduMap")) {
			poiGenerator = new BaiduPoiGenerator(lat, lon, title);
		} else if (AppInfoManager.isTargetAppExists("com.evrovan.map.android.maps")) {
			poiGenerator = new SogouPoiGenerator(lat, lon, title);
		}

		if (poiGenerator != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(poiGenerator.genUriStr()));
			intent.setPackage(poiGenerator.getTargetApkName());
			startActivity(intent);
		} else {
			// no map app installed: fall back to the web map with Sogou coordinates
			double[] d = CoordSysTransform.gcj02ToWGS84(lon, lat);
			d = CoordSysTransform.wgs84ToSogou(d[0], d[1]);

			// Locale.US keeps a dot as the decimal separator in the coordinates. The title is
			// URI-encoded so spaces and non-ASCII text survive in the query.
			String url = String
					.format(Locale.US, "http://map.sogou.com/map_api?what=@%f,%f(%s)&zoom=18&rc=0",
							d[0], d[1], Uri.encode(title));
			Log.i("url", url);
			// A null target sends a plain view intent rather than opening the in-app page, and
			// startBrowser's offline check still applies.
			startBrowser(url, null);
		}
	}

	/**
	 * Routes a row link by scheme. http and https open inside the target activity, and act links
	 * start another app's activity. Any other scheme, an unparsable string or an empty one does
	 * nothing.
	 */
	private void doActions(final String uriStr, Class<?> target) {
		if (!TextUtils.isEmpty(uriStr)) {
			Uri uri = null;
			try {
				uri = Uri.parse(uriStr);
			} catch (Exception e) {
				return;
			}
			if (uri == null) {
				return;
			}

			String scheme = uri.getScheme();
			if ("http".equalsIgnoreCase(scheme)
					|| "https".equalsIgnoreCase(scheme)) {
				startBrowser(uri.toString(), target);
			} else if ("act".equalsIgnoreCase(scheme)) {
				// act://<package>?<key=value&...>#<action>
				final String pkg = uri.getHost();
				final String action = uri.getFragment();
				final String data = uri.getQuery();
				startAct(pkg, action, data);
			}
		}
	}

	/**
	 * Does nothing when offline (after the toast) or when the URL is empty. With a target, the URL
	 * goes to that activity through ResultPartnerDetailActivity.initIntent with an empty string as
	 * its second argument; otherwise a view intent is sent. Launch failures such as no matching
	 * activity are swallowed.
	 */
	private void startBrowser(String url, Class<?> target) {
		if (!showToastIfNetDisconnected() && !TextUtils.isEmpty(url)) {
			try {
				Intent intent = null;
				if (target == null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else {
					intent = new Intent(this, target);
					ResultPartnerDetailActivity.initIntent(intent, "", url);
				}
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds an intent for the action limited to one package, and turns each key=value pair into a
	 * trimmed string extra. Pairs without an equals sign are skipped, and a repeated key keeps its
	 * last value. For example, "a = 1&b" gives the single extra a=1.
	 */
	private void startAct(final String pkg, final String action,
			final String data) {
		Intent intent = new Intent(action);
		intent.setPackage(pkg);
		if (!TextUtils.isEmpty(data)) {
			String[] dataArray = data.split("&");
			for (String pair : dataArray) {
				String[] kvPair = pair.split("=");
				if (kvPair.length < 2) {
					continue;
				}
				intent.putExtra(kvPair[0].trim(), kvPair[1].trim());
			}
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Records two pingbacks, one carrying the raw number, then dials after stripping dashes and
	 * commas, so 010-1234,5 becomes 01012345. ACTION_CALL places the call directly and needs the
	 * call permission; a refusal or a missing dialer is caught and ignored.
	 */
	private void call(final String tel) {
		if (!TextUtils.isEmpty(tel)) {
			try {
				PingbackService.getInst().increamentPingBackCount("YP_D_BO");
				PingbackService.getInst().addPingBackContent(
						"YP_BO", tel, false);

				String dialNumber = tel.replace("-", "").replace(",", "");

				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ dialNumber));
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("unused")
	private void outSendTel(final String numberToDial) {
		Intent intent = new Intent("cn.com.geartech.dial.from.sogou");
		intent.putExtra("number", numberToDial);
		String name = (String) mName.getText();
		if (!TextUtils.isEmpty(name)) {
			intent.putExtra("name", name);
		}
		Object tag = mPic.getTag();
		if (tag != null && tag instanceof String) {
			intent.putExtra("icon", (String) tag);
		} else if (!TextUtils.isEmpty(mMerchantLogoUrl)) {
			intent.putExtra("icon", mMerchantLogoUrl);
		}
		sendBroadcast(intent);
	}
}
