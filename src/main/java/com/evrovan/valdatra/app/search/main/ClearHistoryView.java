/*
 * A list row that shows either a centered clear-history label or the inherited title, never both.
 * HistoryAdapter uses every row as one of these, calling showClear for its final row and hideClear
 * before setting a history title on the other rows.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.SimpleListItem;

public class ClearHistoryView extends SimpleListItem {
    private TextView mClearHistory = null;

    public ClearHistoryView(Context context) {
        super(context);
        mClearHistory = new TextView(getContext());    
        // The -1 and -2 are the Android values of MATCH_PARENT and WRAP_CONTENT, so the label
        // spans the row width and wraps its text height.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
        mClearHistory.setTextSize(18);
        mClearHistory.setTextColor(context.getResources().getColor(R.color.slg_block_sms_title_font_color));
        mClearHistory.setText(context.getResources().getString(R.string.search_clear_history));
        mClearHistory.setGravity(Gravity.CENTER);
        mClearHistory.setSingleLine();
        // The label goes into the row's left text area, beside the title control that showClear
        // and hideClear swap against it.
        addTextViewLeft(mClearHistory, param);
    }

    /**
     * Makes the label visible and removes the title from layout, so the row reads only as the
     * clear action.
     */
    public void showClear() {
        mClearHistory.setVisibility(View.VISIBLE);
        getTitleCtrl().setVisibility(View.GONE);
    }

    /**
     * Reverses showClear so a recycled row can display a history entry again.
     */
    public void hideClear() {
        mClearHistory.setVisibility(View.GONE);
        getTitleCtrl().setVisibility(View.VISIBLE);
    }
}
