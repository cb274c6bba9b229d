/*
 * Builds a custom title bar: init inflates a shell layout, and setNavigationMode swaps one of
 * three inner layouts into its iab_view container, either a list-navigation layout or one of two
 * up-navigation layouts. After each swap, refreshChildViews looks up every child view field again
 * by id, and the setters then configure those views, so a mode must be set before any
 * mode-specific setter is used. Fields for views that the current layout lacks are null. The bar's
 * visibility is kept in mVisible by setVisibility(int, boolean), and getVisibility reports that
 * value.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.huawei.pisa.activity.R;

public class IcloudActionBar extends RelativeLayout implements View.OnClickListener {

    /**
     * The mode values accepted by setNavigationMode are this one, DISPLAY_AS_UP_TITLE_BTN and
     * DISPLAY_AS_UP_TITLE_IV; each selects one inner layout.
     */
    public static final int NAVIGATION_MODE_LIST = 0;

    public static final int DISPLAY_AS_UP_TITLE_BTN = 2;

    public static final int DISPLAY_AS_UP_TITLE_IV = 3;

    public static final int DISPLAY_USE_LOGO = 0x1;

    public static final int DISPLAY_SHOW_CUSTOM = 0x10;

    public static final int ID_NAVIGATION_LIST_DROP_DOWN = 1000;

    public static final int ID_NAVIGATION_LIST_IMG_BTN_ACTION = 1001;

    public static final int ID_NAVIGATION_LIST_IMG_BTN_MORE = 1002;

    public static final int ID_DISPLAY_AS_UP_BACK = 1003;

    public static final int ID_DISPLAY_AS_UP_BTN_ACTION = 1004;

    public static final int ID_DISPLAY_AS_UP_BTN_MORE = 1005;
    
    private PopupWindow actionBarPop;
    
    private static final String LOG_TAG = "IcouldActionBar";

    private Context context;

    /**
     * Records the last value given to setNavigationMode and stays -1 until the first call.
     */
    private int navigationMode = -1;

    private BaseAdapter dropAdapter;

    private AdapterView.OnItemClickListener dropListener;

    private LayoutInflater inflater;

    /**
     * Container inside the inflated shell that holds the current mode view or custom view; each
     * mode switch empties it first.
     */
    private ViewGroup parentView;

    private View contentView;

    private ViewGroup extensionArea;

    private ViewGroup actionArea;

    // for list navigation
    private ViewGroup tvArea;

    private TextView navDropDown;

    private ImageButton navBtn1;

    private ImageButton navBtn2;

    // for as up
    private ViewGroup titleBackLayout;

    private ImageView titleBack;

    private TextView titleNote;

    private TextView titleSubNote;

    private Button titleBtn;

    // right images button
    private ImageButton titleIvAction;

    private ImageButton titleIvMore;

    /**
     * Holds the visibility last passed to setVisibility(int, boolean), which getVisibility
     * returns. It starts at 0, which equals View.VISIBLE, and calls to the plain
     * setVisibility(int) do not update it.
     */
    private int mVisible;

    /**
     * There is only a Context constructor, so the bar is built in code, and init inflates the
     * shell at once.
     */
    public IcloudActionBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Inflating with this as the root attaches the shell's views as children of the bar;
     * parentView is the container that the mode layouts go into.
     */
    private void init() {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.iab_custom_view, this);

        parentView = (ViewGroup) this.findViewById(R.id.iab_view);
    }

    /**
     * Ignores RelativeLayout's rules and gives every direct child the bar's full size from its
     * top-left corner; for bounds l=0, t=0, r=720, b=96, each child is laid out from 0,0 to
     * 720,96.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Must run before the mode-specific setters, because they use fields filled by
     * refreshChildViews. For any other value, contentView keeps its earlier view, which is
     * re-added to the emptied container.
     */
    public void setNavigationMode(int navigationMode) {
        parentView.removeAllViews();
        this.navigationMode = navigationMode;

        switch (navigationMode) {
            case NAVIGATION_MODE_LIST:
                // With a null root, the root view's layout_ attributes from the XML are not
                // applied, and addView then gives the view default parameters.
                contentView = inflate(context, R.layout.iab_custom_nav_btn_view, null);
                break;
            case DISPLAY_AS_UP_TITLE_BTN:
                contentView = inflate(context, R.layout.iab_custom_title_btn_view, null);

                break;
            case DISPLAY_AS_UP_TITLE_IV:
                contentView = inflate(context, R.layout.iab_custom_title_iv_view, null);
                break;
            default:
                break;
        }

        parentView.addView(contentView);
        refreshChildViews();

        // This goes through setVisibility(int, boolean), so mVisible and getVisibility() are
        // updated here.
        setVisibility(View.VISIBLE, false);
    }

    /**
     * Each id is searched across the whole bar, so views absent from the current layout come back
     * null and replace the earlier references. Setters of another mode must not be called after a
     * switch, since only some of them check for null.
     */
    private void refreshChildViews() {
        extensionArea = (ViewGroup) findViewById(R.id.iab_ex_area);
        actionArea = (ViewGroup) findViewById(R.id.iab_action_area);

        // list navigation views
        tvArea = (ViewGroup) findViewById(R.id.iab_tv_area);
        navDropDown = (TextView) findViewById(R.id.iab_drop_down);
        navBtn1 = (ImageButton) findViewById(R.id.iab_btn1);
        navBtn2 = (ImageButton) findViewById(R.id.iab_btn2);

        // as up views
        titleBackLayout = (ViewGroup) findViewById(R.id.iab_back_area);
        titleBack = (ImageView) findViewById(R.id.iab_back);
        titleNote = (TextView) findViewById(R.id.iab_title);
        titleSubNote = (TextView) findViewById(R.id.iab_sub_title);
        titleBtn = (Button) findViewById(R.id.iab_btn);
        titleIvAction = (ImageButton) findViewById(R.id.iab_ib_action);
        titleIvMore = (ImageButton) findViewById(R.id.iab_ib_more);
    }

    /**
     * The adapter must hold at least one item, because item 0's toString becomes the drop-down's
     * first text. Drop-down clicks then go to this class's onClick, and a later
     * setNavigationDropDownCallBacks replaces that listener, since a view keeps only one click
     * listener.
     */
    public void setListNavigationCallbacks(BaseAdapter adapter,
            AdapterView.OnItemClickListener listener) {
        this.dropAdapter = adapter;
        this.dropListener = listener;
        navDropDown.setText(dropAdapter.getItem(0).toString());
        navDropDown.setOnClickListener(this);
    }

    public void setNavigationDropDownCallBacks(View.OnClickListener listener) {
        navDropDown.setOnClickListener(listener);
    }

    public View getNavigationDropDown() {
        return navDropDown;
    }

    /**
     * Negative values are dropped; any other value, including one that is not a View constant, is
     * passed straight to the drop-down.
     */
    public void setNavigationDropDownVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            navDropDown.setVisibility(visible);
        }
    }

    public void setNavigationDropDownTitle(CharSequence title) {
        if (navDropDown != null) {
            navDropDown.setText(title);
        }
    }

    public String getNavigationDropDownTitle(CharSequence title) {
        return navDropDown.getText().toString();
    }

    /**
     * A resource id of 0 or more together with a non-null listener sets the icon and click handler
     * and shows the button. Otherwise the button is hidden with GONE and keeps its old icon and
     * listener.
     */
    public void setListNavigationMoreBtn(int resId, View.OnClickListener listener) {
        if (resId >= 0 && listener != null) {
            navBtn1.setImageResource(resId);
            navBtn1.setOnClickListener(listener);
            navBtn1.setVisibility(View.VISIBLE);
        } else {
            navBtn1.setVisibility(View.GONE);
        }
    }
    
    public ImageButton getListNavigationMoreBtn(){
        return navBtn1;
    }
    
    /**
     * Uses the same filter as the drop-down, so negative values are ignored.
     */
    public void setListNavigationMoreBtnVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            navBtn1.setVisibility(visible);
        }
    }

    /**
     * Follows the same rule as setListNavigationMoreBtn for the second image button: it needs both
     * a non-negative resId and a listener to be shown.
     */
    public void setListNavigationActionBtn(int resId, View.OnClickListener listener) {
        if (resId >= 0 && listener != null) {
            navBtn2.setImageResource(resId);
            navBtn2.setOnClickListener(listener);
            navBtn2.setVisibility(View.VISIBLE);
        } else {
            navBtn2.setVisibility(View.GONE);
        }
    }
    
    public ImageButton getListNavigationActionBtn(){
        return navBtn2;
    }
    
    public void setListNavigationActionBtnVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            navBtn2.setVisibility(visible);
        }
    }

    /**
     * Returns silently when the current layout has no back views. In the hide branch, the back
     * area is disabled and given 4dp of left padding. A later call with a valid resId shows the
     * icon again and re-enables the area but does not reset that padding.
     */
    public void setDisplayAsUpBack(int resId, View.OnClickListener listener) {
        if (titleBack == null || titleBackLayout == null) {
            return;
        }

        if (resId >= 0 && listener != null) {
            titleBack.setImageResource(resId);
            titleBack.setVisibility(View.VISIBLE);
            titleBackLayout.setOnClickListener(listener);
            titleBackLayout.setEnabled(true);
        } else {
            titleBack.setVisibility(View.GONE);
            titleBackLayout.setEnabled(false);
            titleBackLayout.setPadding(ApplicationUtils.dip2px(context, 4), 0, 0, 0);
        }
    }

    public ImageView getDisplayAsUpBack() {
        return titleBack;
    }

    /**
     * Unlike setDisplayAsUpBack, this has no null check, and it changes only the icon, not the
     * back area's enabled state.
     */
    public void setDisplayAsUpBackVisibility(int visible){
        if (visible > 0 || visible == 0) {
            titleBack.setVisibility(visible);
        }
    }
    
    /**
     * Null or empty text is ignored, so the title cannot be cleared through this method; the call
     * also does nothing when the current layout has no title view.
     */
    public void setDisplayAsUpTitle(CharSequence text) {
        if (TextUtils.isEmpty(text) || titleNote == null) {
            return;
        }

        titleNote.setText(text);
    }

    public String getDisplayAsUpTitle() {
        return titleNote.getText().toString();
    }

    /**
     * Converts the dp value once with dip2px and applies the same pixel width to the title and the
     * subtitle, skipping whichever view the layout lacks.
     */
    public void setTitleMaxWidth(int widthDp) {
        int width = ApplicationUtils.dip2px(context, widthDp);
        if (titleNote != null) {
            titleNote.setMaxWidth(width);
        }

        if (titleSubNote != null) {
            titleSubNote.setMaxWidth(width);
        }
    }

    /**
     * Returns the view found under iab_tv_area, or null when the current layout has none.
     */
    public ViewGroup getDisplayAsUpTitleArea() {
        return tvArea;
    }

    public TextView getDisplayAsUpTitleView() {
        return titleNote;
    }

    /**
     * Empty or null text returns early and leaves the previous subtitle and its visibility
     * unchanged; otherwise the subtitle text is set and the view is made visible.
     */
    public void setDisplayAsUpSubTitle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        titleSubNote.setText(text);
        titleSubNote.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the value through without the negative-value filter that the other visibility setters
     * use.
     */
    public void setDisplayAsUpSubTitleVisibility(int visible) {
        titleSubNote.setVisibility(visible);
    }

    public String getDisplayAsUpSubTitle() {
        return titleSubNote.getText().toString();
    }

    /**
     * Needs both text and a listener; if either is missing, the button is hidden but keeps its
     * previous text and listener.
     */
    public void setDisplayAsUpTitleBtn(CharSequence text, View.OnClickListener listener) {
        if (TextUtils.isEmpty(text) || listener == null) {
            titleBtn.setVisibility(View.GONE);
            return;
        }

        titleBtn.setText(text);
        titleBtn.setOnClickListener(listener);
        titleBtn.setVisibility(View.VISIBLE);
    }

    public Button getDisplayAsUpTitleBtn() {
        return titleBtn;
    }

    public void setDisplayAsUpTitleBtnVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            titleBtn.setVisibility(visible);
        }
    }

    /**
     * Shows the icon only with a non-negative resId and a listener; otherwise it is hidden with
     * GONE.
     */
    public void setDisplayAsUpTitleIBMore(int resId, View.OnClickListener listener) {
        if (resId >= 0 && listener != null) {
            titleIvMore.setImageResource(resId);
            titleIvMore.setOnClickListener(listener);
            titleIvMore.setVisibility(View.VISIBLE);
        } else {
            titleIvMore.setVisibility(View.GONE);
        }
    }

    public ImageButton getDisplayAsUpTitleIBMore() {
        return titleIvMore;
    }

    public void setDisplayAsUpTitleIBMoreVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            titleIvMore.setVisibility(visible);
        }
    }

    /**
     * Shows the icon only with a non-negative resId and a listener; otherwise it is hidden with
     * GONE and keeps its old handler.
     */
    public void setDisplayAsUpTitleIBAction(int resId, View.OnClickListener listener) {
        if (resId >= 0 && listener != null) {
            titleIvAction.setImageResource(resId);
            titleIvAction.setOnClickListener(listener);
            titleIvAction.setVisibility(View.VISIBLE);
        } else {
            titleIvAction.setVisibility(View.GONE);
        }
    }

    public ImageButton getDisplayAsUpTitleIBAction() {
        return titleIvAction;
    }

    public void setDisplayAsUpTitleIBActionVisibility(int visible) {
        // 可见性属性定义有四种,可见,隐藏,否定：View.VISIBLE,View.INVISIBLE,View.GONE,自定义
        if (visible > 0 || visible == 0) {
            titleIvAction.setVisibility(visible);
        }
    }

    /**
     * Replaces everything in the container with v. The child view fields are not looked up again,
     * so they still point at the views of the previous mode layout.
     */
    public void setCustomView(View v) {
        contentView = v;
        parentView.removeViews(0, parentView.getChildCount());
        parentView.addView(contentView);
    }

    /**
     * Works like the single-argument form, but adds the view with the given RelativeLayout
     * parameters.
     */
    public void setCustomView(View v, RelativeLayout.LayoutParams params) {
        contentView = v;
        parentView.removeViews(0, parentView.getChildCount());
        parentView.addView(contentView, params);
    }

    public ViewGroup getExtensionArea() {
        return extensionArea;
    }

    public ViewGroup getActionArea() {
        return actionArea;
    }

    /**
     * Changes only the back icon's visibility, while the back area keeps its listener and enabled
     * state. When the current layout has no back view, the call only logs an error.
     */
    public void setDisplayAsUp(boolean bool) {
        if (titleBack != null) {
        	int visible=bool ? View.VISIBLE : View.GONE;
        	titleBack.setVisibility(visible);
        }else{
            LogUtils.e("LOG_TAG", "you cannot set visibility for AsUp,is it choice right Navigation Mode？");
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Empties the container; the child view fields keep their old references until
     * setNavigationMode runs again.
     */
    public void removeAllChildViews() {
        parentView.removeAllViews();
    }

    /**
     * Both accepted branches apply the value the same way, and animate only turns on the animation
     * drawing cache. Values other than VISIBLE, INVISIBLE and GONE are logged and not applied to
     * the view.
     */
    public void setVisibility(int visible, boolean animate) {
        mVisible = visible;
        if (visible == GONE || visible == INVISIBLE) {
            if (animate) {
                setAnimationCacheEnabled(true);
            }

            setVisibility(visible);
        } else if (visible == VISIBLE) {
            if (animate) {
                setAnimationCacheEnabled(true);
            }

            setVisibility(visible);
        }else{
            LogUtils.e("IcloudActionBar","Error param. visible = "+visible);
        }
    }

    /**
     * Reports mVisible instead of the view's own flag, so a visibility set through the plain
     * setVisibility(int) is not seen here.
     */
    @Override
    public int getVisibility() {
        return mVisible;
    }
}
