/*
 * Button callbacks for a dialog; both receive the dialog's attached object.
 */
package com.evrovan.valdatra.app.ui.dialog;

public interface onDialogClick {
	void onOk(Object obj);

	void onCancel(Object obj);
}
