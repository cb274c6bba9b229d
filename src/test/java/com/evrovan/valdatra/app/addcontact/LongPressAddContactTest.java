package com.evrovan.valdatra.app.addcontact;

import static com.evrovan.valdatra.app.search.SearchScreens.await;
import static com.evrovan.valdatra.app.search.SearchScreens.find;
import static com.evrovan.valdatra.app.search.SearchScreens.longPressRow;
import static com.evrovan.valdatra.app.search.SearchScreens.open;
import static com.evrovan.valdatra.app.search.SearchScreens.returnResult;
import static com.evrovan.valdatra.app.search.SearchScreens.rowOf;
import static com.evrovan.valdatra.app.search.SearchScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.PhoneContactsProvider;
import com.evrovan.valdatra.app.search.SearchScreens;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A long press on a result offers 添加联系人 (a new contact in the provider) and 复制号码. */
@RunWith(RobolectricTestRunner.class)
public class LongPressAddContactTest extends WithServer {
    @Test
    public void longPressAddsContactAndCopiesNumber() throws Exception {
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        Main main = SearchScreens.openSearchTab();
        ((EditText) main.findViewById(R.id.search_input)).setText("快递");
        main.findViewById(R.id.search_action_btn).performClick();
        ListView results = (ListView) main.findViewById(R.id.search_result);
        await("results", () -> results.getVisibility() == View.VISIBLE);

        // 添加联系人 opens AddContactActivity with the entry's name; 确定 adds it
        longPressRow(results, rowOf(results, "顺丰速运"));
        Intent menu = shadowOf(main).getNextStartedActivity();
        ConfirmDialogCommon dialog = open(menu, ConfirmDialogCommon.class);
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).startsWith("顺丰速运|添加联系人|复制号码|"));
        find(dialog.getWindow().getDecorView(), "添加联系人").performClick();
        returnResult(main, menu, dialog);
        AddContactActivity add = open(shadowOf(main).getNextStartedActivity(), AddContactActivity.class);
        assertEquals("顺丰速运", ((EditText) add.findViewById(R.id.edit)).getText().toString());
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Cursor phones = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        assertEquals(1, phones.getCount());
        phones.moveToFirst();
        assertEquals("顺丰速运", phones.getString(0));
        assertEquals("95338", phones.getString(1));
        phones.close();

        // 复制号码 puts the number on the clipboard
        longPressRow(results, rowOf(results, "中通快递"));
        menu = shadowOf(main).getNextStartedActivity();
        dialog = open(menu, ConfirmDialogCommon.class);
        find(dialog.getWindow().getDecorView(), "复制号码").performClick();
        returnResult(main, menu, dialog);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("95311", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制号码到剪切板", ShadowToast.getTextOfLatestToast());
    }
}
