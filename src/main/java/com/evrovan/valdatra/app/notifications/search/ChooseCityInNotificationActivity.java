/*
 * Relay activity opened from a notification. It records a pingback when the intent marks a
 * notification click, then opens the single-task city chooser for a result. It finishes as soon as
 * any result returns.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.util.PingbackService;

public class ChooseCityInNotificationActivity extends Activity {
	
	private static final int CHOOSE_CITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra(
				"is_click_from_notification", false)){
			PingbackService.getInst().increamentPingBackCount(
					"AKD");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent i = new Intent(this,ChooseCityActivitySingleTask.class);
		i.putExtra("ChooseCityActivity_broadcast_city_change_intent", true);
		startActivityForResult(i, CHOOSE_CITY);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the result code is; the chooser's result is not inspected here.
		finish();
	}

}
