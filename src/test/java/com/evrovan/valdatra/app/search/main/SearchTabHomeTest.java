package com.evrovan.valdatra.app.search.main;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.idle;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.tapTile;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.WithServer;
import com.evrovan.valdatra.framework.search.navigation.NavigationService;
import com.evrovan.valdatra.framework.topic.ITopicService;
import com.huawei.pisa.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.UpdateService;

/**
 * The search tab's home shows the packaged grid, hint, city and the
 * server's topic banner; a newer grid from the server shows once fetched, and its jump-URL tile
 * opens the web page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabHomeTest extends WithServer {
    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static File files;

    @BeforeClass
    public static void serverData() throws Exception {
        files = Files.createTempDirectory("t10-files").toFile();
        Files.write(new File(files, "topic.png").toPath(), java.util.Base64.getDecoder().decode(PNG_1X1));
        server.updates.setFolder(files);
        server.framework.setTopic(new JSONObject().put("id", 7).put("title", "春节快递").put("desc", "节前寄件")
                .put("pic_url", "http://" + server.address() + UpdateService.filePath("topic.png"))
                .put("jmp_url", "http://" + server.address() + "/topic.html").put("sh", "快递")
                .put("disp_type", 1).put("action", 0).put("show_noti", 0));
        server.framework.setNavigation(new File(files, "none.json")); // nothing newer yet
    }

    @Test
    public void homeShowsGridHintCityTopicThenTheFetchedGrid() throws Exception {
        // the app's start-up fetches the topic (and its picture)
        await("the topic", () -> ValdatraSystem.getCurrent().getService(ITopicService.class)
                .getTopic() != null);
        Main main = SearchScreens.openSearchTab();
        View grid = main.findViewById(R.id.navigation_container);
        assertEquals("搜索商家、号码，如：快递", ((EditText) main.findViewById(R.id.search_input)).getHint().toString());
        assertEquals("北京", ((TextView) main.findViewById(R.id.city_name)).getText().toString());
        assertEquals("话费流量|话费查询|流量查询|违章查询|生活服务|快递|美食|酒店|银行|", texts(grid));

        // the topic banner; a tap searches its word, the close button hides it
        assertEquals(View.VISIBLE, main.findViewById(R.id.topic_container).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.topic_image)).getDrawable());
        main.findViewById(R.id.topic_image).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals("valdatra.intent.action.SEARCH_TOPIC", topic.getAction());
        assertEquals("快递", topic.getStringExtra("search_word"));
        main.findViewById(R.id.topic_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.topic_container).getVisibility());

        // the server offers a newer grid: the tab fetches it when shown, and shows it next time
        JSONObject nav = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/navigation.json").toPath()),
                StandardCharsets.UTF_8));
        nav.put("version", "20990101").put("hint", "搜索火车票、快递、银行");
        nav.getJSONArray("blocks").put(new JSONObject().put("title", "出行").put("press_effect", 2)
                .put("sub", new JSONArray().put(new JSONObject().put("display_name", "火车票")
                        .put("display_icon_def", "TRAIN_PLANE").put("click_action", 2).put("title", "火车票预订")
                        .put("jump_url_direct", "http://" + server.address() + "/train.html"))));
        File served = new File(files, "navigation.json");
        Files.write(served.toPath(), nav.toString().getBytes(StandardCharsets.UTF_8));
        server.framework.setNavigation(served);
        main.findViewById(R.id.tab_sync_container).performClick();
        idle(100);
        main.findViewById(R.id.tab_more_container).performClick();
        NavigationService navigation = ValdatraSystem.getCurrent().getService(NavigationService.class);
        await("the fetched grid", () -> navigation.getEntireView().getBlocks().size() == 3);
        assertTrue(texts(main.findViewById(R.id.navigation_container)).contains("违章查询|")); // still the packaged one
        main.findViewById(R.id.tab_sync_container).performClick();
        idle(100);
        main.findViewById(R.id.tab_more_container).performClick();
        idle(100);
        grid = main.findViewById(R.id.navigation_container);
        assertEquals("话费流量|查话费|查流量|生活服务|快递|银行|机场|美食|出行|火车票|", texts(grid));
        assertEquals("搜索火车票、快递、银行", ((EditText) main.findViewById(R.id.search_input)).getHint().toString());
        assertEquals(View.GONE, main.findViewById(R.id.topic_container).getVisibility()); // closed stays closed

        // its jump-URL tile opens the web page
        tapTile(grid, "火车票");
        ResultPartnerDetailActivity page = open(shadowOf(main).getNextStartedActivity(), ResultPartnerDetailActivity.class);
        WebView web = (WebView) page.findViewById(R.id.result_detail_webview);
        assertEquals("http://" + server.address() + "/train.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(page.getWindow().getDecorView()), texts(page.getWindow().getDecorView()).contains("火车票预订|"));
    }
}
