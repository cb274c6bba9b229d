/*
 * Action whose doAction does nothing with either the context or the parameter.
 */
package com.evrovan.valdatra.app.search.navigation.action;

import android.content.Context;

public class ChargeCallAction extends BaseAction {

	public ChargeCallAction() {
	}

	@Override
	public void doAction(Context context, Object param) {
	}
}
