/*
 * Wraps AlertDialog.Builder; each constructor builds the dialog and creates mAd at once. A null
 * title or message falls back to string resources. Buttons dismiss the dialog, then report to an
 * onDialogClick, mostly passing the public field Obj. show enables cancel on outside touch and
 * swallows failures into a log.
 */
package com.evrovan.valdatra.app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.Trace;

public class ValdatraDialog {

	private AlertDialog.Builder mBuilder;
	private AlertDialog mAd;
	/**
	 * Read when a button is clicked, so callers can set it any time before the click.
	 */
	public Object Obj;
	private static final String USERPLAN = "是否参与用户体验计划，帮助我们提高产品质量？\n（*选择参与此计划，搜狗号码通有可能收集您手机内的陌生电话和短信，并严格保证您的隐私不受侵犯）";

	/**
	 * Main form: OK and Cancel with custom labels and an icon. onClick is called without a null
	 * check, so it must be non-null.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick, String title,
			String Content, String ok, String cancel, int icon) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (Content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(Content);
		// Dismisses first, then passes Obj to onOk.
		mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onClick.onOk(Obj);
			}
		});
		mBuilder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onClick.onCancel(Obj);
					}
				});
		mAd = mBuilder.create();
		mAd.setIcon(icon);
	}
	
	public ValdatraDialog(Context con, final onDialogClick onClick, ViewGroup vg, String title,
			String Content, String ok, String cancel, int icon) {
	}
	
	/**
	 * A method rather than a constructor; it rebuilds mBuilder and mAd on an existing instance
	 * with the same fallbacks but sets no icon.
	 */
	public void ValdatraDialogWithoutIco(Context con, final onDialogClick onClick, String title,
			String Content, String ok, String cancel) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (Content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(Content);
		mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onClick.onOk(Obj);
			}
		});
		mBuilder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onClick.onCancel(Obj);
					}
				});
		mAd = mBuilder.create();
	}
	
	/**
	 * Builds the same two-button dialog as the main form, but sets no icon.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick, String title,
			String Content, String ok, String cancel, boolean cond) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (Content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(Content);
		mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onClick.onOk(Obj);
			}
		});
		mBuilder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onClick.onCancel(Obj);
					}
				});
		mAd = mBuilder.create();
	}

	/**
	 * Same as the main form, with the platform info icon.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick, String title,
			String Content, String ok, String cancel) {
		this(con, onClick, title, Content, ok, cancel,
				android.R.drawable.ic_dialog_info);
	}
	
	public ValdatraDialog(Context con, final onDialogClick onClick, ViewGroup vg, String title,
			String Content, String ok, String cancel) {
		this(con, onClick, vg, title, Content, ok, cancel,
				android.R.drawable.ic_dialog_info);
	}

	/**
	 * Button labels come from the ok and cancel string resources.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick, String title,
			String Content) {
		this(con, onClick, title, Content, con.getString(R.string.ok),
				con.getString(R.string.cancel), android.R.drawable.ic_dialog_info);
	}

	/**
	 * Fixed user-plan message with no title. Declining only dismisses, so onCancel is never
	 * called.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick) {
		mBuilder = new AlertDialog.Builder(con);
		mBuilder.setMessage(USERPLAN);
		mBuilder.setPositiveButton("参与", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onClick.onOk(Obj);
			}
		});
		mBuilder.setNegativeButton("不参与",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mAd = mBuilder.create();
	}

	/**
	 * One confirm button with the alert icon; the content has no null fallback here.
	 */
	public ValdatraDialog(Context con, final onDialogClick onClick, String content) {
		mBuilder = new AlertDialog.Builder(con);
		mBuilder.setTitle(R.string.dialog_title);
		mBuilder.setMessage(content);
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onClick.onOk(Obj);
			}
		});
		mAd = mBuilder.create();
		mAd.setIcon(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Acknowledgement dialog with one button and no callback.
	 */
	public ValdatraDialog(Context con, String title, String content) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(content);

		mBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		mAd = mBuilder.create();
		mAd.setIcon(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Like the form above, but the caller supplies the button label.
	 */
	public ValdatraDialog(Context con, String title, String content,
			String button) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(content);

		mBuilder.setPositiveButton(button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mAd = mBuilder.create();
		mAd.setIcon(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * Here onClick may be null. When it is set, onOk receives null instead of Obj.
	 */
	public ValdatraDialog(Context con, String title, String content,
			final onDialogClick onClick) {
		mBuilder = new AlertDialog.Builder(con);
		if (title == null)
			mBuilder.setTitle(R.string.dialog_title);
		else
			mBuilder.setTitle(title);
		if (content == null)
			mBuilder.setMessage(R.string.dialog_delete);
		else
			mBuilder.setMessage(content);

		mBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onClick != null) {
					onClick.onOk(null);
				}
			}
		});

		mAd = mBuilder.create();
		mAd.setIcon(android.R.drawable.ic_menu_preferences);
	}

	public void show() {
		try {
			// An outside touch cancels the dialog. That fires the listener from
			// setOnCanceledListener, not onCancel.
			mAd.setCanceledOnTouchOutside(true);
			mAd.show();
		} catch (Exception e) {
			// Exceptions from showing are logged through Trace and swallowed.
			Trace.DBGMSG(4, e.getMessage());
		}
	}

	public void setOnCanceledListener(DialogInterface.OnCancelListener cancel) {
		// mAd must exist, so use this only after a constructor that creates it.
		mAd.setOnCancelListener(cancel);
	}
}
