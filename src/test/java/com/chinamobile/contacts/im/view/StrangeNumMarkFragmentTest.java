package com.chinamobile.contacts.im.view;

import static com.chinamobile.contacts.im.NumberJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.NumberJobs;
import com.huawei.pisa.activity.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** J13: the mark tab lists the recent calls from strangers with location and operator. */
@RunWith(RobolectricTestRunner.class)
public class StrangeNumMarkFragmentTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NumberJobs.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void markTabListsStrangersWithLocationAndOperator() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        long t0 = System.currentTimeMillis();
        NumberJobs.providers();
        NumberJobs.contact("张三", "139 1234 5678");
        NumberJobs.call("13912345678", CallLog.Calls.INCOMING_TYPE, 5);
        NumberJobs.call("18612345678", CallLog.Calls.MISSED_TYPE, 10);
        NumberJobs.call("13800138000", CallLog.Calls.INCOMING_TYPE, 20);
        NumberJobs.call("18612345678", CallLog.Calls.OUTGOING_TYPE, 30);
        NumberJobs.awaitSdk();

        System.out.println("T9 sdk " + (System.currentTimeMillis() - t0));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_mark_container).performClick();
        System.out.println("T9 main " + (System.currentTimeMillis() - t0));
        await("the two strangers", () -> main.findViewById(R.id.calllogs_list) != null
                && ((ListView) main.findViewById(R.id.calllogs_list)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.calllogs_list);

        // newest first; the contact's number is left out
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("18612345678", text(first, R.id.line1));
        assertEquals("13800138000", text(second, R.id.line1));
        assertTrue(text(first, R.id.loc), text(first, R.id.loc).length() > 0);
        assertEquals("中国联通", text(first, R.id.operator));
        assertEquals("北京", text(second, R.id.loc));
        assertEquals("中国移动", text(second, R.id.operator));
        assertEquals(View.VISIBLE, first.findViewById(R.id.operator).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
