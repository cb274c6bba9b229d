package com.chinamobile.contacts.im;

import static com.chinamobile.contacts.im.AccountScreens.await;
import static com.chinamobile.contacts.im.AccountScreens.click;
import static com.chinamobile.contacts.im.AccountScreens.next;
import static com.chinamobile.contacts.im.AccountScreens.returnResult;
import static com.chinamobile.contacts.im.AccountScreens.text;
import static com.chinamobile.contacts.im.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.OtherSP;
import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's rows, the account row after login, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithServer {
    @Test
    public void rowsLoginAndLogout() throws Exception {
        MoreActivity more = AccountScreens.openSettings();
        click(more, R.id.setting_item_help);
        next(more, HelpActivity.class);
        click(more, R.id.setting_item_about);
        next(more, AboutActivity.class);
        CheckBox widget = (CheckBox) more.findViewById(R.id.setting_img_call_widget_switch);
        assertTrue(widget.isChecked());
        click(more, R.id.setting_item_call_widget_switch);
        assertFalse(widget.isChecked());
        assertFalse(OtherSP.getCallWidgetSwitchState(more));

        // records need an account: the login screen comes first
        click(more, R.id.setting_item_record);
        next(more, SettingNewLoginMainActivity.class).finish();
        click(more, R.id.setting_item_login);
        final SettingNewLoginMainActivity login = next(more, SettingNewLoginMainActivity.class);
        server.cloud.addAccount("13500135000", "pass1234");
        click(login, R.id.btn_login_static);
        type(login, R.id.setting_new_login_mobile_et_num, "13500135000");
        type(login, R.id.setting_new_login_mobile_et_password, "pass1234");
        click(login, R.id.setting_new_login_mobile_btn_login);
        await(login::isFinishing);
        returnResult(more, login);
        assertEquals("帐号  13500135000", text(more, R.id.setting_item_login_text));
        assertEquals(View.VISIBLE, more.findViewById(R.id.setting_item_login_logout_text).getVisibility());

        click(more, R.id.setting_item_login_logout_text);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_positive).performClick();
        AccountScreens.idle();
        assertEquals("登录", text(more, R.id.setting_item_login_text));
        assertEquals(View.GONE, more.findViewById(R.id.setting_item_login_logout_text).getVisibility());
        assertFalse(LoginInfoSP.isLogin(more));
        assertTrue(more.findViewById(R.id.setting_item_login).isClickable());
    }
}
