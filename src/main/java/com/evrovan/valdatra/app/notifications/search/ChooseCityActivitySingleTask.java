package com.evrovan.valdatra.app.notifications.search;

import com.evrovan.valdatra.app.search.city.ChooseCityActivity;

/**
 * The city list as a single task (launchMode singleTask), started from the notification.
 */
public class ChooseCityActivitySingleTask extends ChooseCityActivity {
}
