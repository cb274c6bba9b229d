package com.chinamobile.contacts.im.view;

import static com.chinamobile.contacts.im.NumberScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * From a mark tab row, MarkNumberDialog marks the number (the server counts it, the row
 * shows it) and its delete button takes the mark back; unknown and private callers are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkNumberDialogTest extends WithServer {
    private static final String STRANGER = "13800138000";

    @Test
    public void markThenDeleteAMarkFromTheMarkTab() throws Exception {
        NumberScreens.providers();
        NumberScreens.call(STRANGER, CallLog.Calls.INCOMING_TYPE, 5);
        NumberScreens.call("-1", CallLog.Calls.MISSED_TYPE, 10);
        NumberScreens.call("-2", CallLog.Calls.INCOMING_TYPE, 15);
        NumberScreens.awaitSdk();

        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_mark_container).performClick();
        await("three rows", () -> list(main) != null && list(main).getChildCount() == 3);
        assertEquals("北京", text(row(main, 0), R.id.loc));

        // unknown and private callers: the code's own refusal
        assertEquals("未知号码", text(row(main, 1), R.id.line1));
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.call_detail).getVisibility());
        row(main, 1).findViewById(R.id.call_detail).performClick();
        row(main, 2).findViewById(R.id.call_detail).performClick();
        assertTrue(NumberScreens.toastShown("未知号码无法标记"));
        assertTrue(NumberScreens.toastShown("私人号码无法标记"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // mark as 快递
        row(main, 0).findViewById(R.id.call_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MarkNumberDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_del).getVisibility());
        clickItem((ListView) dialog.findViewById(R.id.datalist), "快递");
        await("标记成功", () -> NumberScreens.toastShown("标记成功"));
        await("the row's mark", () -> "已标记为 快递".equals(text(row(main, 0), R.id.loc)));
        assertEquals(1, server.numbers.markCount(STRANGER, "快递"));
        assertFalse(dialog.isShowing());

        // delete it
        row(main, 0).findViewById(R.id.call_detail).performClick();
        dialog = ShadowDialog.getLatestDialog();
        View delete = dialog.findViewById(R.id.dialog_btn_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        await("删除成功", () -> NumberScreens.toastShown("删除成功"));
        await("the location again", () -> "北京".equals(text(row(main, 0), R.id.loc)));
        assertEquals(0, server.numbers.markCount(STRANGER, "快递"));
    }

    private static ListView list(Main main) {
        return (ListView) main.findViewById(R.id.calllogs_list);
    }

    private static View row(Main main, int position) {
        return list(main).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
