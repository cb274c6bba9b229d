/*
 * A CheckBox whose dispatchTouchEvent returns false without calling super, so it never handles
 * touches itself; the event is left unconsumed for its parent, and the checked state changes only
 * through code.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

public class InterceptCheckBox extends CheckBox{

    public InterceptCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptCheckBox(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

}
