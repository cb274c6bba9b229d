/*
 * Starts a phone-fare query confirmation. doAction first requires a SIM card, then asks
 * TelFareQueryService for the current carrier's commands. Only when it gets a command does it open
 * ConfirmDialogCommon, using the title and request code given at construction; otherwise a toast
 * explains why it stopped.
 */
package com.evrovan.valdatra.app.search.navigation.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneUtil;
import com.evrovan.valdatra.app.search.telfare.SPFareCmd;
import com.evrovan.valdatra.app.search.telfare.TelFareQueryService;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

public class QueryOperateAction extends BaseAction {
	private int confirmResultID;
	private String confirmMsg;

	public QueryOperateAction(String confirmMsg,
			int confirmResultID) {
		this.confirmMsg = confirmMsg;
		this.confirmResultID = confirmResultID;
	}

	@Override
	public void doAction(Context context, Object param) {
		comfirmCheckTelFare(context, confirmMsg, confirmResultID);
	}

	private static void comfirmCheckTelFare(Context context,
			String confirmMsg, int comfirmResultId) {
		if(PhoneUtil.noSimCard()){
			ValdatraToast.getInstance()
			.show(R.string.search_check_tel_fare_no_simcard);
			return;
		}
		TelFareQueryService tfqSvc = ValdatraSystem
				.getCurrent().getService(TelFareQueryService.class);
		SPFareCmd cmd = tfqSvc.getCmd();
		// getCmd returns null when no command can be found for the current carrier, so the user
		// sees a toast instead of the dialog.
		if (cmd == null) {
			ValdatraToast.getInstance()
					.show(R.string.search_check_tel_fare_unknown_sp);
		} else {
			// The context must be an Activity, because the dialog is started for a result; the
			// confirm outcome comes back to that activity's onActivityResult under
			// comfirmResultId.
			Intent intent = new Intent(context,
					ConfirmDialogCommon.class);
			intent.putExtra("key_title", confirmMsg);
			intent.putExtra("key_confirm_ok_btn_color",
					Color.parseColor("#5ad705"));
			((Activity)context).startActivityForResult(intent,
					comfirmResultId);
		}
	}
}
