/*
 * Horizontal bar container that inflates the tab_bar_view layout into itself and tells one
 * registered observer each time its children have been drawn. setWillNotDraw(false) in the
 * constructor lets the draw pass run for this view, and dispatchDraw calls the observer after the
 * children are painted, so the observer always sees a finished bar.
 */
package com.chinamobile.contacts.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.pisa.activity.R;

public class TabBarView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    public static interface BarDrawObserver {
        void onDrawNotify();
    }

    private BarDrawObserver barDrawObserver;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_bar_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the notification comes after the bar is painted; with no observer
        // set, drawing goes on with no callback.
        super.dispatchDraw(canvas);
        if (barDrawObserver != null) {
            barDrawObserver.onDrawNotify();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only one observer is kept: a new call replaces the previous one, and null turns
     * notifications off.
     */
    public void setBarDrawObserver(BarDrawObserver barDrawObserver) {
        this.barDrawObserver = barDrawObserver;
    }

    public BarDrawObserver getBarDrawObserver() {
        return barDrawObserver;
    }

}
