package com.chinamobile.contacts.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.ObtainInfo;

/**
 * Takes an incoming SMS (SMS_RECEIVED) and hands its whole body to ObtainInfo, which picks the
 * login or registration code out of it for the waiting LoginManager.
 */
public class LoginSmsReceiver extends BroadcastReceiver {
    private static final String TAG = "LoginSmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // a long SMS arrives in several parts
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        LogUtils.d(TAG, "sms received, length " + body.length());
        ObtainInfo.getInstance().notifyObservers(body.toString());
    }
}
