package com.evrovan.valdatra.app.search.navigation;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.returnResult;
import static com.evrovan.valdatra.app.search.SearchScreens.tapTile;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;

/** The grid's balance query (confirm, then the SMS to the operator) and its category search, on the packaged grid. */
@RunWith(RobolectricTestRunner.class)
public class GridActionsTest extends WithServer {
    @BeforeClass
    public static void packagedGrid() throws Exception {
        server.framework.setNavigation(new File("no-newer-navigation.json")); // the packaged grid
    }

    @Test
    public void balanceQueryAndCategorySearch() throws Exception {
        // a China Mobile SIM
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("460001234567890");
        Main main = SearchScreens.openSearchTab();
        View home = main.findViewById(R.id.navigation_container);

        // 话费查询 asks first
        tapTile(home, "话费查询");
        Intent confirm = shadowOf(main).getNextStartedActivity();
        ConfirmDialogCommon dialog = open(confirm, ConfirmDialogCommon.class);
        assertTrue(texts(dialog.getWindow().getDecorView()), texts(dialog.getWindow().getDecorView())
                .startsWith("将发送短信到运营商查询话费余额，是否继续？|取消|确定|"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // 确定: the balance command of tel_fare_query.xml goes to the operator's number
        dialog.findViewById(R.id.confirm_dilog_ok).performClick();
        returnResult(main, confirm, dialog);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("YE", sms.getText());

        // 酒店: the category search lists the listing's 酒店 entries for the city
        tapTile(home, "酒店");
        ExtraResultActivity category = open(shadowOf(main).getNextStartedActivity(), ExtraResultActivity.class);
        ListView list = (ListView) category.findViewById(R.id.search_result);
        await("category results", () -> list.getAdapter().getCount() > 0);
        assertEquals("北京饭店|01065137766|如家酒店全国预订|4008203333|", texts(list));
    }
}
