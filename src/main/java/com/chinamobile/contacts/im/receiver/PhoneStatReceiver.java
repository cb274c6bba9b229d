/*
 * Reacts to call broadcasts by showing or hiding a floating caller view and counting call events.
 * An outgoing-call intent shows the view with 10000 and counts it. Any other intent reads the
 * current call state: ringing sets the shared ApplicationUtils.incoming flag, shows the view with
 * 60000 and counts it. Off-hook dismisses the view only after ringing. Idle dismisses it and,
 * after an incoming call, clears the flag and queues an offline data upload. The flag links these
 * separate broadcasts.
 */
package com.chinamobile.contacts.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.OtherSP;
import com.chinamobile.contacts.im.view.RingingCallView;

public class PhoneStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			LogUtils.i("kqm", "ACTION_NEW_OUTGOING_CALL");
			// Cleared so the later off-hook and idle states of this call are not treated as an
			// incoming call.
			ApplicationUtils.incoming = false;
			boolean mSwitchOpen = OtherSP.getCallWidgetSwitchState(context);
			if (mSwitchOpen) {
				// A number shorter than three characters returns early, which also skips the
				// outgoing counter; with the switch off the counter still runs.
				if (phoneNumber == null || phoneNumber.length() < 3) {
					return;
				}
				RingingCallView.getInstance(context).show(phoneNumber, 10000);
			}
			OfflineDataUpload.getInstance().getDataSP().addOutgoingCallInterfaceCount();
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtils.i("kqm", "CALL_STATE_IDLE");
				RingingCallView.getInstance(context).dismiss();
				if (ApplicationUtils.incoming) {
					ApplicationUtils.incoming = false;
					// The upload is handed to Main.mExecutor rather than run inside onReceive.
					Main.mExecutor.execute(new Runnable() {

						@Override
						public void run() {
							OfflineDataUpload.getInstance().sendInfoTask(false);
						}
					});
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtils.i("kqm", "CALL_STATE_RINGING");
				ApplicationUtils.incoming = true;
				LogUtils.i("kqm", "incoming = true");
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				boolean mSwitchOpen = OtherSP.getCallWidgetSwitchState(context);
				if (mSwitchOpen) {
					// As for outgoing calls, a short or missing number also skips the incoming
					// counter.
					if (incomingNumber == null || incomingNumber.length() < 3) {
						return;
					}
					RingingCallView.getInstance(context).show(incomingNumber, 60000);
				}
				OfflineDataUpload.getInstance().getDataSP().addIncomingCallInterfaceCount();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtils.i("kqm", "CALL_STATE_OFFHOOK");
				// An outgoing call's view is left showing through off-hook.
				if (ApplicationUtils.incoming) {
					RingingCallView.getInstance(context).dismiss();
				}
				break;
			}
		}
	}

}
