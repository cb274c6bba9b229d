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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.chinamobile.contacts.im.view.MoreActivity;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registration with phone, code (by SMS) and password, the finished screen and its login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithServer {
    @Test
    public void registerThenLogIn() throws Exception {
        MoreActivity more = AccountScreens.openSettings();
        click(more, R.id.setting_item_login);
        SettingNewLoginMainActivity login = next(more, SettingNewLoginMainActivity.class);
        click(login, R.id.btn_login_static);
        click(login, R.id.setting_new_login_btn_register);
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("8613600136000");
        final SettingNewRegisterActivity phone = next(login, SettingNewRegisterActivity.class);
        assertEquals("13600136000", text(phone, R.id.setting_register_phone_et));

        type(phone, R.id.setting_register_phone_et, "13600136000");
        ((CheckBox) phone.findViewById(R.id.setting_register_checkbox)).setChecked(true);
        click(phone, R.id.setting_register_get_ver_btn);
        await(() -> server.cloud.code("13600136000") != null);
        String code = server.cloud.code("13600136000");
        AccountScreens.receiveSms("1065842410", server.cloud.smsText("13600136000"));
        assertEquals(code, text(phone, R.id.setting_register_ver_code_et));

        final SettingNewRegisterPassword password = next(phone, SettingNewRegisterPassword.class);
        type(password, R.id.setting_register_input_pw_et, "123456");
        type(password, R.id.setting_register_input_pw_again_et, "123456");
        click(password, R.id.setting_register_now_btn);
        assertEquals("纯数字密码不能少于8位，请重新输入", toast());
        type(password, R.id.setting_register_input_pw_et, "abc12345");
        type(password, R.id.setting_register_input_pw_again_et, "abc12345");
        click(password, R.id.setting_register_now_btn);
        await(password::isFinishing);

        final SettingRegisterFinished finished = next(password, SettingRegisterFinished.class);
        String content = text(finished, R.id.content_tv);
        assertTrue(content, content.contains("13600136000") && !content.contains("null"));
        click(finished, R.id.setting_registe_finish_btn);
        await(finished::isFinishing);
        assertTrue(phone.isFinishing());

        returnResult(more, login);
        assertEquals("帐号  13600136000", text(more, R.id.setting_item_login_text));
    }

    @Test
    public void aRefusedLoginOnTheFinishedScreenLeavesItUsable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingRegisterFinished.class)
                .putExtra("pass_id", "10001").putExtra("mobile", "13600136001").putExtra("password", "abc12345");
        final SettingRegisterFinished finished = Robolectric.buildActivity(SettingRegisterFinished.class, intent)
                .setup().get();
        click(finished, R.id.setting_registe_finish_btn);
        await(() -> toast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(finished.isFinishing());
    }
}
