package com.chinamobile.contacts.im.view;

import static com.chinamobile.contacts.im.NumberScreens.await;
import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.NumberScreens;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mark tab lists the recent calls from strangers with location and operator, and the
 * marks the number service knows.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangeNumMarkFragmentTest extends WithServer {
    @Test
    public void markTabListsStrangersWithLocationAndOperator() throws Exception {
        NumberScreens.providers();
        NumberScreens.contact("张三", "139 1234 5678");
        NumberScreens.call("13912345678", CallLog.Calls.INCOMING_TYPE, 5);
        NumberScreens.call("18612345678", CallLog.Calls.MISSED_TYPE, 10);
        NumberScreens.call("13800138000", CallLog.Calls.INCOMING_TYPE, 20);
        NumberScreens.call("18612345678", CallLog.Calls.OUTGOING_TYPE, 30);
        NumberScreens.awaitSdk();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_mark_container).performClick();
        await("the two strangers", () -> main.findViewById(R.id.calllogs_list) != null
                && ((ListView) main.findViewById(R.id.calllogs_list)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.calllogs_list);

        // newest first; the contact's number is left out
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("18612345678", text(first, R.id.line1));
        assertEquals("13800138000", text(second, R.id.line1));
        assertEquals("上海", text(first, R.id.loc));
        assertEquals("中国联通", text(first, R.id.operator));
        assertEquals("北京", text(second, R.id.loc));
        assertEquals("中国移动", text(second, R.id.operator));
        assertEquals(View.VISIBLE, first.findViewById(R.id.operator).getVisibility());

        // others mark a stranger on the server; back on the tab its row shows their mark
        server.numbers.addMark("18612345678", "device-a", "骚扰电话");
        server.numbers.addMark("18612345678", "device-b", "骚扰电话");
        main.findViewById(R.id.tab_sync_container).performClick();
        await("the sync tab", () -> main.findViewById(R.id.calllogs_list) == null);
        main.findViewById(R.id.tab_mark_container).performClick();
        await("the server's mark", () -> main.findViewById(R.id.calllogs_list) != null
                && ((ListView) main.findViewById(R.id.calllogs_list)).getChildCount() == 2
                && "被2人标记为骚扰电话".equals(text(((ListView) main.findViewById(R.id.calllogs_list)).getChildAt(0), R.id.loc)));
        list = (ListView) main.findViewById(R.id.calllogs_list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.operator).getVisibility());
        assertEquals("北京", text(list.getChildAt(1), R.id.loc));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
