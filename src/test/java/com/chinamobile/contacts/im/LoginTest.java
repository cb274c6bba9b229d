package com.chinamobile.contacts.im;

import static com.chinamobile.contacts.im.AccountScreens.await;
import static com.chinamobile.contacts.im.AccountScreens.click;
import static com.chinamobile.contacts.im.AccountScreens.next;
import static com.chinamobile.contacts.im.AccountScreens.returnResult;
import static com.chinamobile.contacts.im.AccountScreens.text;
import static com.chinamobile.contacts.im.AccountScreens.toast;
import static com.chinamobile.contacts.im.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Login by SMS code (the code arriving by SMS) and by password, from Main's settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithServer {
    @Before
    public void setUp() throws Exception {
        AccountScreens.newProcess();
    }

    @Test
    public void smsCodeLoginWithTheCodeArrivingBySms() throws Exception {
        MoreActivity more = AccountScreens.openSettings();
        assertEquals("登录", text(more, R.id.setting_item_login_text));
        click(more, R.id.setting_item_login);
        final SettingNewLoginMainActivity login = next(more, SettingNewLoginMainActivity.class);

        type(login, R.id.setting_input_phone_number, "1380013");
        click(login, R.id.setting_new_login_success_btn_login);
        assertEquals(login.getString(R.string.phone_number_error), toast());
        assertNull(server.cloud.code("1380013"));

        type(login, R.id.setting_input_phone_number, "13800138000");
        click(login, R.id.setting_new_login_success_btn_login);
        await(() -> server.cloud.code("13800138000") != null);
        AccountScreens.receiveSms("1065842410", server.cloud.smsText("13800138000"));
        await(login::isFinishing);

        returnResult(more, login);
        assertEquals("帐号  13800138000", text(more, R.id.setting_item_login_text));
    }

    @Test
    public void smsCodeTypedWhenNoSmsCame() throws Exception {
        MoreActivity more = AccountScreens.openSettings();
        click(more, R.id.setting_item_login);
        final SettingNewLoginMainActivity login = next(more, SettingNewLoginMainActivity.class);
        type(login, R.id.setting_input_phone_number, "13700137000");
        click(login, R.id.setting_new_login_success_btn_login);
        await(() -> server.cloud.code("13700137000") != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the SMS wait ends: code-entry page
        assertEquals("13700137000", text(login, R.id.info));
        type(login, R.id.setting_new_login_success_et_pass, server.cloud.code("13700137000"));
        click(login, R.id.setting_new_login_sms_btn_login);
        await(login::isFinishing);

        returnResult(more, login);
        assertEquals("帐号  13700137000", text(more, R.id.setting_item_login_text));
    }

    @Test
    public void passwordLoginOnTheStaticTab() throws Exception {
        server.cloud.addAccount("13900139000", "pass1234");
        MoreActivity more = AccountScreens.openSettings();
        click(more, R.id.setting_item_login);
        final SettingNewLoginMainActivity login = next(more, SettingNewLoginMainActivity.class);

        click(login, R.id.btn_login_static);
        ViewPager pager = (ViewPager) login.findViewById(R.id.login_pager);
        assertEquals(1, pager.getCurrentItem());
        click(login, R.id.btn_login_dynamic);
        assertEquals(0, pager.getCurrentItem());
        click(login, R.id.btn_login_static);

        type(login, R.id.setting_new_login_mobile_et_num, "1390");
        type(login, R.id.setting_new_login_mobile_et_password, "pass1234");
        click(login, R.id.setting_new_login_mobile_btn_login);
        assertEquals("输入的帐号过短，请重新输入", toast());
        type(login, R.id.setting_new_login_mobile_et_num, "13900139000");
        type(login, R.id.setting_new_login_mobile_et_password, "");
        assertFalse(login.findViewById(R.id.setting_new_login_mobile_btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.setting_new_login_mobile_et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("密码不能为空", toast());

        type(login, R.id.setting_new_login_mobile_et_num, "13900139001"); // no such account: offers registration
        type(login, R.id.setting_new_login_mobile_et_password, "pass1234");
        click(login, R.id.setting_new_login_mobile_btn_login);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals(SettingNewRegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, R.id.setting_new_login_mobile_et_num, "13900139000");
        type(login, R.id.setting_new_login_mobile_et_password, "pass1234");
        click(login, R.id.setting_new_login_mobile_btn_login);
        await(login::isFinishing);

        returnResult(more, login);
        assertEquals("帐号  13900139000", text(more, R.id.setting_item_login_text));
    }
}
