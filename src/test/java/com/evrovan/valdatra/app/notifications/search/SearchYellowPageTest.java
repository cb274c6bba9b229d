package com.evrovan.valdatra.app.notifications.search;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.returnResult;
import static com.evrovan.valdatra.app.search.SearchScreens.rowOf;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.contacts.im.PhoneContactsProvider;
import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.app.search.main.SearchActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * SearchYellowPageActivity matches contacts and apps by name and pinyin initials as you type, shows
 * the server's suggestions, and its submit opens SearchActivity, which runs the search of its
 * extras; SearchActivity also runs its deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchYellowPageTest extends WithServer {
    @Test
    public void localMatchesSuggestionsAndSubmit() throws Exception {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        PhoneContactsProvider.add("张三", "13800138000");
        PhoneContactsProvider.add("李四", "13912345678");
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "com.example.calculator";
        calculator.applicationInfo = new ApplicationInfo();
        calculator.applicationInfo.packageName = calculator.packageName;
        calculator.applicationInfo.nonLocalizedLabel = "计算器";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(calculator);
        ComponentName launcher = new ComponentName(calculator.packageName, "com.example.calculator.Calculator");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        SearchYellowPageActivity screen = Robolectric.buildActivity(SearchYellowPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchYellowPageActivity.class)
                        .putExtra("is_click_from_notification", true)).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.search_notification_input);
        ListView list = (ListView) screen.findViewById(R.id.search_result_list);

        // by name, then by pinyin initials
        input.setText("张三");
        await("张三 by name", () -> texts(list).contains("张三|"));
        assertFalse(texts(list), texts(list).contains("李四"));
        input.setText("zs");
        await("张三 by initials", () -> texts(list).contains("张三|"));
        assertFalse(texts(list), texts(list).contains("李四"));

        // an app by its initials, in the row that showed the contact: a tap on it starts the app
        input.setText("jsq");
        await("计算器 by initials", () -> texts(list).contains("计算器|"));
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(rowOf(list, "计算器"));
        row.findViewById(R.id.search_item_whole).performClick();
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());

        // a yellow-page word: the server's suggestions
        input.setText("快递");
        await("suggestions", () -> texts(list).contains("中通快递|"));
        assertTrue(texts(list), texts(list).contains("韵达快递北京分部|"));

        // 搜索 opens SearchActivity, which searches the word in the category screen
        screen.findViewById(R.id.search_action_btn).performClick();
        Intent submit = shadowOf(screen).getNextStartedActivity();
        assertEquals("快递", submit.getStringExtra("short_cut_search_word"));
        SearchActivity search = open(submit, SearchActivity.class);
        ExtraResultActivity found = open(shadowOf(search).getNextStartedActivity(), ExtraResultActivity.class);
        ListView results = (ListView) found.findViewById(R.id.search_result);
        await("results", () -> results.getAdapter().getCount() > 0);
        assertEquals("顺丰速运|95338|中通快递|95311|圆通速递|95554|邮政EMS|11183|韵达快递北京分部|01058460000|",
                texts(results));
    }

    @Test
    public void deepLinkRunsItsAction() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("460011234567890");

        // the data query link: confirm, then the China Unicom data command
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sle://com.sg.valdatra?click_intent=1#action_intent=QUERY_DATA"))
                        .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        Intent confirm = shadowOf(search).getNextStartedActivity();
        ConfirmDialogCommon dialog = open(confirm, ConfirmDialogCommon.class);
        dialog.findViewById(R.id.confirm_dilog_ok).performClick();
        returnResult(search, confirm, dialog);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10010", sms.getDestinationAddress());
        assertEquals("CXLL", sms.getText());
    }
}
