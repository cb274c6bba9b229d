/*
 * Builds Toast objects that use the app's own toast layout, from either a text or a string
 * resource. Both makeText overloads go through setToast, which inflates the layout, fills its
 * message TextView and sets the duration. The caller still has to call show().
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.pisa.activity.R;

/**
 * 自定义Toast
 */
public class BaseToast {
    public static float margin = 0.5f;

    /**
     * 显示字符串
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        // -1 stands for no resource; setToast ignores resId whenever text is non-null.
        return setToast(context, text, -1, duration);
    }

    /**
     * 显示字符串资源类型
     */
    public static Toast makeText(Context context, int resId, int duration) {
        // Passing null text is what makes setToast look up resId.
        return setToast(context, null, resId, duration);
    }

    public static Toast setToast(Context context, CharSequence text,
            int resId, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        if (text != null) {
            tv.setText(text);
            // Messages under 12 characters are centered and longer ones left-aligned, e.g. 11
            // characters centers and 12 does not.
            if (text.length() < 12) {
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(Gravity.LEFT);
            }
        } else {
            tv.setText(context.getString(resId));
        }
        result.setView(v);
        result.setDuration(duration);
        return result;
    }
}
