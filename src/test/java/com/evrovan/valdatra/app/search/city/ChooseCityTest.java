package com.evrovan.valdatra.app.search.city;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.clickRow;
import static com.evrovan.valdatra.app.search.SearchScreens.idle;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.returnResult;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The GPS city offer, and ChooseCityActivity setting the tab's city label and its search's city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseCityTest.ShenzhenGeocoder.class)
public class ChooseCityTest extends WithServer {
    /** The phone's geocoder: every fix is in Shenzhen. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            return Collections.singletonList(a);
        }
    }

    @Test
    public void gpsOfferAndChosenCity() throws Exception {
        // the phone has a fresh network fix
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        // the tab opens with the saved city (the default 北京) and offers the city of the fix
        Main main = SearchScreens.openSearchTab();
        TextView label = (TextView) main.findViewById(R.id.city_name);
        await("GPS city offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("北京", label.getText().toString());
        assertEquals("GPS定位到您当前在深圳，一键切换吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("深圳", label.getText().toString());

        // the city button: type 上海 in ChooseCityActivity and pick it
        main.findViewById(R.id.btn_chooseButton).performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals("深圳", choose.getStringExtra("ChooseCityActivity_current_city_intent"));
        ChooseCityActivity cities = open(choose, ChooseCityActivity.class);
        ((EditText) cities.findViewById(R.id.city_input)).setText("上海");
        ListView matches = (ListView) cities.findViewById(R.id.city_result_list);
        await("the matching city", () -> texts(matches).equals("上海|"));
        clickRow(matches, 0);
        returnResult(main, choose, cities);
        assertEquals("上海", label.getText().toString());

        // and the search is for 上海 now
        ((EditText) main.findViewById(R.id.search_input)).setText("快递");
        main.findViewById(R.id.search_action_btn).performClick();
        ListView results = (ListView) main.findViewById(R.id.search_result);
        await("results", () -> results.getVisibility() == View.VISIBLE);
        String found = texts(results);
        assertTrue(found, found.contains("申通快递上海总部|"));
        assertFalse(found, found.contains("北京"));
    }
}
