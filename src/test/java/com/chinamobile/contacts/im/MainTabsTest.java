package com.chinamobile.contacts.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.chinamobile.contacts.im.view.StrangeNumMarkFragment;
import com.chinamobile.contacts.im.view.SyncContactFragment;
import com.evrovan.valdatra.app.search.main.SearchFragment;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher that the manifest names opens on the sync tab; each tab brings up its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void launcherOpensSyncTabThenSwitchesToMarkAndSearch() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(Main.class.getName(), launcher.activityInfo.name);

        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // Main sets up its tabs after the tab bar's first draw: draw the window as the display would.
        AccountScreens.draw(main);
        assertTrue(main.getCurrentFragment() instanceof SyncContactFragment);
        assertTrue(main.findViewById(R.id.btn_upload).isShown());
        assertTrue(main.findViewById(R.id.local_contact_counts).isShown());

        main.findViewById(R.id.tab_mark_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof StrangeNumMarkFragment);
        // No calls yet: the list gives way to its empty view.
        assertTrue(main.findViewById(R.id.empty).isShown());

        main.findViewById(R.id.tab_more_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof SearchFragment);
        assertTrue(main.findViewById(R.id.search_input).isShown());
        assertTrue(main.findViewById(R.id.navigation_container).isShown());
        assertTrue(!TextUtils.isEmpty(((TextView) main.findViewById(R.id.city_name)).getText()));

        main.findViewById(R.id.tab_sync_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof SyncContactFragment);
        assertTrue(main.findViewById(R.id.btn_upload).isShown());
    }
}
