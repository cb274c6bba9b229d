package com.chinamobile.contacts.im.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.huawei.pisa.activity.R;

/**
 * Base of the app's dialogs: no window title, so each layout draws its own.
 */
public class BaseDialog extends Dialog {

    /**
     * Positive button callback; data is whatever the dialog hands back, often null.
     */
    public interface ButtonListener {
        void OnPositiveButtonClickListener(String data);
    }

    public BaseDialog(Context context) {
        this(context, R.style.dialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // Must precede setContentView, which several subclasses call from their constructors.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
