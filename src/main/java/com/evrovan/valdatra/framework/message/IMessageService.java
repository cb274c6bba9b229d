package com.evrovan.valdatra.framework.message;

import android.content.Intent;
import android.telephony.SmsMessage;

import com.evrovan.valdatra.framework.message.block.MessageInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * Incoming SMS/MMS: reading them from the broadcast and telling spam.
 */
public interface IMessageService {
	MessageItem getSmsItemFromIntent(Intent intent, String mode);

	MessageInfo isSpamMessage(PhoneNumber phoneNumber, String body, int msgType);

	int getBlockType();

	MessageItem getLatestMms();

	SmsMessage[] getSmsMessagesFromIntent(Intent intent, String simMode);

	String formatMessage(String body);
}
