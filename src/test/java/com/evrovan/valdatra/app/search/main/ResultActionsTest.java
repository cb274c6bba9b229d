package com.evrovan.valdatra.app.search.main;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.clickRow;
import static com.evrovan.valdatra.app.search.SearchScreens.find;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.rowOf;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A result opens its dial panel (which dials), its detail page (from the server's detail, with the map and
 * web pages it links) or its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest extends WithServer {
    @Test
    public void resultOpensDialPanelAndDetailPage() throws Exception {
        Main main = SearchScreens.openSearchTab();
        ((EditText) main.findViewById(R.id.search_input)).setText("快递");
        main.findViewById(R.id.search_action_btn).performClick();
        ListView results = (ListView) main.findViewById(R.id.search_result);
        await("results", () -> results.getVisibility() == View.VISIBLE);

        // an entry without an address: the dial panel, whose button dials the number
        clickRow(results, rowOf(results, "顺丰速运"));
        ResultDailActivity panel = open(shadowOf(main).getNextStartedActivity(), ResultDailActivity.class);
        assertEquals("顺丰速运|95338|拨号|", texts(panel.findViewById(R.id.dail_back)));
        panel.findViewById(R.id.missed_call_callout).performClick();
        Intent call = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95338", call.getDataString());
        assertTrue(panel.isFinishing());

        // an entry with an address: its detail page, filled from the server's detail reply
        clickRow(results, rowOf(results, "韵达快递北京分部"));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("1005", detail.getStringExtra("key_shop_id"));
        DetailInfoActivity page = open(detail, DetailInfoActivity.class);
        await("detail", () -> page.findViewById(R.id.detail_info_content).getVisibility() == View.VISIBLE
                && texts(page.findViewById(R.id.detail_info_content)).contains("北京市朝阳区建国路88号"));
        assertEquals("韵达快递北京分部", ((android.widget.TextView) page.findViewById(R.id.detail_info_name)).getText().toString());
        String content = texts(page.findViewById(R.id.detail_info_content));
        assertTrue(content, content.contains("01058460000,01058460001|"));

        // its phone row calls the first number
        tapRow(page, "01058460000,01058460001");
        call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01058460000", call.getDataString());

        // its address row opens the map at its coordinates (no map app: the web map), its link rows their web pages
        tapRow(page, "北京市朝阳区建国路88号");
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://map.sogou.com/map_api?what=@"));
        tapRow(page, "官方网站");
        assertEquals("http://www.example.com/yunda", webPage(shadowOf(page).getNextStartedActivity()));
        tapRow(page, "首单立减5元");
        assertEquals("http://www.example.com/yunda/coupon", webPage(shadowOf(page).getNextStartedActivity()));

        // a partner row (an entry with a url) opens its web page
        ((EditText) main.findViewById(R.id.search_input)).setText("银行");
        main.findViewById(R.id.search_action_btn).performClick();
        await("bank results", () -> rowOf(results, "招商银行") >= 0);
        clickRow(results, rowOf(results, "招商银行"));
        assertEquals("http://www.example.com/cmb", webPage(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void onlyTheAppsOwnPageDialsThroughTheSearchTab() throws Exception {
        Main main = SearchScreens.openSearchTab();
        // the same call-out broadcast from outside the app dials nothing
        main.sendBroadcast(new Intent(ResultDetailActivity.INTENT_ACTION_SEARCH_CALL_OUT).putExtra("number", "95555"));
        SearchScreens.idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());

        // a tel: link on a partner page dials through the search tab
        ((EditText) main.findViewById(R.id.search_input)).setText("银行");
        main.findViewById(R.id.search_action_btn).performClick();
        ListView results = (ListView) main.findViewById(R.id.search_result);
        await("bank results", () -> rowOf(results, "招商银行") >= 0);
        clickRow(results, rowOf(results, "招商银行"));
        ResultPartnerDetailActivity page = open(shadowOf(main).getNextStartedActivity(), ResultPartnerDetailActivity.class);
        WebView web = (WebView) page.findViewById(R.id.result_detail_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95555");
        SearchScreens.idle(100);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());
    }

    /** A tap on the row of a detail page that shows this text. */
    private static void tapRow(Activity page, String text) {
        View row = find(page.findViewById(R.id.detail_info_content), text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The address that the web page opened by this intent loads. */
    private static String webPage(Intent started) throws Exception {
        ResultPartnerDetailActivity page = open(started, ResultPartnerDetailActivity.class);
        return shadowOf((WebView) page.findViewById(R.id.result_detail_webview)).getLastLoadedUrl();
    }
}
