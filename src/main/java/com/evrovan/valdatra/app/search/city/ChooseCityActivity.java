package com.evrovan.valdatra.app.search.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.threading.BackgroundTask;
import com.evrovan.valdatra.framework.Location.LocationUtil;
import com.evrovan.valdatra.framework.bigram.ContactNative;
import com.evrovan.valdatra.framework.bigram.NameMatchData;
import com.evrovan.valdatra.framework.telephony.region.IRegionService;
import com.evrovan.valdatra.framework.telephony.region.RegionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The city list: the cities of R.array.province_list's provinces in pinyin order, under letter
 * headers, with a letter index and a search box (name, pinyin, initials). The chosen city returns
 * as the result Intent's action, is saved as the search city and, with
 * EXTRA_BROADCAST_CITY_CHANGE, is also broadcast as ACTION_CITY_CHANGE.
 */
public class ChooseCityActivity extends BaseActivity {
	public static final String EXTRA_CURRENT_CITY = "ChooseCityActivity_current_city_intent";
	public static final String EXTRA_BROADCAST_CITY_CHANGE = "ChooseCityActivity_broadcast_city_change_intent";
	public static final String ACTION_CITY_CHANGE = "com.sg.valdatra.SEARCH_CITY_CHANGE";

	private static final String CURRENT_CITY_LETTER = "#";

	/** Place-name readings of first characters whose common reading differs (重庆, 长沙, 厦门...). */
	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();
	static {
		PLACE_READINGS.put('重', "chong");
		PLACE_READINGS.put('长', "chang");
		PLACE_READINGS.put('厦', "xia");
		PLACE_READINGS.put('蚌', "beng");
		PLACE_READINGS.put('六', "lu");
	}

	private EditText mInput;
	private ListView mCityList;
	private ListView mResultList;
	private LetterListView mLetterView;
	private TextView mOverlay;

	private final CityAdapter mCityAdapter = new CityAdapter(R.layout.valdatra_city_item);
	private final CityAdapter mResultAdapter = new CityAdapter(R.layout.valdatra_city_result_item);
	private ArrayList<String> mCities = new ArrayList<String>();
	private int mSearchDB;
	private int mSearchStack;
	private boolean mDestroyed;

	private final Runnable mHideOverlay = new Runnable() {
		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_choose_city_layout);
		mInput = (EditText) findViewById(R.id.city_input);
		mCityList = (ListView) findViewById(R.id.city_list);
		mResultList = (ListView) findViewById(R.id.city_result_list);
		mLetterView = (LetterListView) findViewById(R.id.LetterListView);

		mOverlay = (TextView) getLayoutInflater().inflate(R.layout.valdatra_overlay, null);
		mOverlay.setVisibility(View.GONE);
		addContentView(mOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mInput.setHint(R.string.search_change_city_hint);
		mCityList.setAdapter(mCityAdapter);
		mResultList.setAdapter(mResultAdapter);
		mResultList.setVisibility(View.GONE);
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityAdapter adapter = (CityAdapter) parent.getAdapter();
				if (!adapter.isHeader(position)) {
					chooseCity(adapter.getItem(position));
				}
			}
		};
		mCityList.setOnItemClickListener(click);
		mResultList.setOnItemClickListener(click);
		mLetterView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				int position = mCityAdapter.headerPosition(letter);
				if (position >= 0) {
					mCityList.setSelection(position);
				}
				mOverlay.setText(letter);
				mOverlay.setVisibility(View.VISIBLE);
				mOverlay.removeCallbacks(mHideOverlay);
				mOverlay.postDelayed(mHideOverlay, 1000);
			}
		});
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchCity(s.toString().trim());
			}
		});
		loadCities();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		if (mSearchStack != 0) {
			ContactNative.wrap_destroy_contact_stack(mSearchStack);
			ContactNative.wrap_destory_contact_db(mSearchDB);
		}
		super.onDestroy();
	}

	private void loadCities() {
		final String[] provinces = getResources().getStringArray(R.array.province_list);
		ThreadingService.getInst().runBackgroundTask(new BackgroundTask<ArrayList<String>>() {
			@Override
			protected ArrayList<String> doWork() throws Exception {
				IRegionService regionSvc = ValdatraSystem.getCurrent().getService(
						IRegionService.class);
				LinkedHashSet<String> cities = new LinkedHashSet<String>();
				for (String province : provinces) {
					for (RegionInfo region : regionSvc.getCityList(province)) {
						cities.add(region.getRegionName());
					}
				}
				return sortByPinyin(cities);
			}

			@Override
			protected void onCompletion(ArrayList<String> result, Throwable exception, boolean cancelled) {
				if (result == null || isFinishing() || mDestroyed) {
					return;
				}
				showCities(result);
			}
		});
	}

	private static String sortKey(String city) {
		StringBuilder sb = new StringBuilder();
		Object[] pinyin = ContactNative.wrap_unicode_to_pinyin(city);
		for (int i = 0; i < pinyin.length; i++) {
			String reading = i == 0 ? PLACE_READINGS.get(city.charAt(0)) : null;
			sb.append(reading != null ? reading : pinyin[i]);
		}
		return sb.toString().toUpperCase();
	}

	private static ArrayList<String> sortByPinyin(Iterable<String> cities) {
		final HashMap<String, String> keys = new HashMap<String, String>();
		ArrayList<String> sorted = new ArrayList<String>();
		for (String city : cities) {
			keys.put(city, sortKey(city));
			sorted.add(city);
		}
		Collections.sort(sorted, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return keys.get(a).compareTo(keys.get(b));
			}
		});
		return sorted;
	}

	private void showCities(ArrayList<String> cities) {
		mCities = cities;
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<Boolean> headers = new ArrayList<Boolean>();
		ArrayList<String> letters = new ArrayList<String>();
		String current = getIntent().getStringExtra(EXTRA_CURRENT_CITY);
		if (!TextUtils.isEmpty(current)) {
			letters.add(CURRENT_CITY_LETTER);
			rows.add(getString(R.string.city_header));
			headers.add(true);
			rows.add(current);
			headers.add(false);
		}
		String lastLetter = null;
		for (String city : cities) {
			String key = sortKey(city);
			String letter = key.length() > 0 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z'
					? key.substring(0, 1) : CURRENT_CITY_LETTER;
			if (!letter.equals(lastLetter)) {
				lastLetter = letter;
				if (!letters.contains(letter)) {
					letters.add(letter);
				}
				rows.add(letter);
				headers.add(true);
			}
			rows.add(city);
			headers.add(false);
		}
		mCityAdapter.setRows(rows, headers);
		mLetterView.setLetters(letters.toArray(new String[letters.size()]));

		String[] names = cities.toArray(new String[cities.size()]);
		if (mSearchStack != 0) {
			ContactNative.wrap_destroy_contact_stack(mSearchStack);
			ContactNative.wrap_destory_contact_db(mSearchDB);
		}
		mSearchDB = ContactNative.createBigramDB(names);
		mSearchStack = ContactNative.createContactStack(mSearchDB);
		searchCity(mInput.getText().toString().trim());
	}

	/**
	 * An empty text shows the full list; any other shows the cities it matches.
	 */
	private void searchCity(String text) {
		boolean searching = !TextUtils.isEmpty(text);
		mResultList.setVisibility(searching ? View.VISIBLE : View.GONE);
		mCityList.setVisibility(searching ? View.GONE : View.VISIBLE);
		mLetterView.setVisibility(searching ? View.GONE : View.VISIBLE);
		if (!searching || mSearchStack == 0) {
			return;
		}
		ContactNative.wrap_clear_contact_stact(mSearchStack);
		Object[] matches = null;
		for (int i = 0; i < text.length(); i++) {
			matches = ContactNative.wrap_query_contact(mSearchStack, text.charAt(i), i == text.length() - 1);
		}
		ArrayList<String> rows = new ArrayList<String>();
		ArrayList<Boolean> headers = new ArrayList<Boolean>();
		if (matches != null) {
			for (Object m : matches) {
				rows.add(mCities.get(((NameMatchData) m).getContactId()));
				headers.add(false);
			}
		}
		mResultAdapter.setRows(rows, headers);
	}

	private void chooseCity(String city) {
		LocationUtil.getInst().setSavedCity(city);
		if (getIntent().getBooleanExtra(EXTRA_BROADCAST_CITY_CHANGE, false)) {
			Intent broadcast = new Intent(ACTION_CITY_CHANGE);
			broadcast.setPackage(getPackageName());
			broadcast.putExtra("city", city);
			sendBroadcast(broadcast);
		}
		setResult(RESULT_OK, new Intent(city));
		finish();
	}

	/**
	 * Rows are letter headers (valdatra_city_header, text in header) or cities (the given layout,
	 * text in city_name).
	 */
	private class CityAdapter extends BaseAdapter {
		private final int mItemLayout;
		private ArrayList<String> mRows = new ArrayList<String>();
		private ArrayList<Boolean> mHeaders = new ArrayList<Boolean>();

		CityAdapter(int itemLayout) {
			mItemLayout = itemLayout;
		}

		void setRows(ArrayList<String> rows, ArrayList<Boolean> headers) {
			mRows = rows;
			mHeaders = headers;
			notifyDataSetChanged();
		}

		boolean isHeader(int position) {
			return mHeaders.get(position);
		}

		/**
		 * Position of a letter's header; the current city's letter gives the first row.
		 */
		int headerPosition(String letter) {
			if (CURRENT_CITY_LETTER.equals(letter)) {
				return 0;
			}
			for (int i = 0; i < mRows.size(); i++) {
				if (mHeaders.get(i) && mRows.get(i).equals(letter)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public String getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isHeader(position) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isHeader(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean header = isHeader(position);
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(header ? R.layout.valdatra_city_header : mItemLayout, parent, false);
			}
			((TextView) v.findViewById(header ? R.id.header : R.id.city_name)).setText(getItem(position));
			return v;
		}
	}
}
