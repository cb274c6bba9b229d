package com.evrovan.valdatra.app.search.main;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.clickRow;
import static com.evrovan.valdatra.app.search.SearchScreens.idle;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.framework.WithServer;
import com.evrovan.valdatra.framework.search.ResultItem;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** On the search tab, an empty search is refused, typing suggests, a search lists the listing's entries, history. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest extends WithServer {
    @Test
    public void suggestionsSearchAndHistory() throws Exception {
        Main main = SearchScreens.openSearchTab();
        EditText input = (EditText) main.findViewById(R.id.search_input);
        View searchButton = main.findViewById(R.id.search_action_btn);
        ListView suggestions = (ListView) main.findViewById(R.id.search_recommend);
        ListView results = (ListView) main.findViewById(R.id.search_result);
        ListView history = (ListView) main.findViewById(R.id.search_history);

        // Enter on the empty box: refused with the code's toast, the box focused, no search
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(100);
        assertEquals("请客官填一个关键词", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFocused());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_loading_tip).getVisibility());

        // typing: the server's suggestions for the city (北京) after the 300 ms pause
        input.setText("快递");
        await("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        String hints = texts(suggestions);
        assertTrue(hints, hints.contains("中通快递|") && hints.contains("韵达快递北京分部|"));
        assertFalse(hints, hints.contains("上海"));

        // the search: every 快递 entry of the listing for 北京 or the whole country
        searchButton.performClick();
        await("results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals("顺丰速运|95338|中通快递|95311|圆通速递|95554|邮政EMS|11183|韵达快递北京分部|01058460000|",
                texts(results));

        // 取消 back home; a first tap on the box focuses it and shows the history, 取消 again, and
        // a second tap (the box kept its focus, so the tap is a click) shows it again
        searchButton.performClick();
        idle(100);
        assertFalse(input.isFocused());
        input.requestFocus();
        idle(100);
        assertEquals(View.VISIBLE, history.getVisibility());
        searchButton.performClick();
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.navigation_wrapper).getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(input.isFocused());
        input.performClick();
        idle(100);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertTrue(texts(history), texts(history).startsWith("快递|")); // the last search first

        // the clear row (the last) empties it
        clickRow(history, history.getAdapter().getCount() - 1);
        idle(100);
        assertEquals("搜索历史已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void aReusedRowThatWasHiddenShowsTheNextEntry() throws Exception {
        Main main = SearchScreens.openSearchTab();
        ResultViewGenerator generator = new ResultViewGenerator(main, null);
        ResultItem[][] pairs = {
                {ResultItem.createNormalResult("", "", 0, 1, null, null, null),
                        ResultItem.createNormalResult("顺丰速运", "95338", 0, 1, null, null, null)},
                {ResultItem.createDianpingItem("", "", 0, 1, null, 0, null),
                        ResultItem.createDianpingItem("全聚德", "01065112418", 0, 1, null, 0, null)},
                {ResultItem.createOperateItem("", "", 1, null, null, null, null),
                        ResultItem.createOperateItem("中国移动", "10086", 1, null, null, null, null)}};
        for (ResultItem[] pair : pairs) {
            View row = generator.generateView(pair[0], null);
            assertEquals(View.GONE, row.getVisibility());
            row.setTag(pair[0].getResultType()); // as the list's adapter tags its rows
            assertEquals(View.VISIBLE, generator.generateView(pair[1], row).getVisibility());
        }
    }
}
