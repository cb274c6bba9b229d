/*
 * Floating window that shows the location and operator of an incoming number, kept as one shared
 * instance until it is dismissed. show inflates the view once, builds fresh window parameters from
 * the saved position, fills and adds the view, and schedules dismiss after the given time. dismiss
 * removes the view and clears the shared instance, so the next getInstance starts anew. When
 * MultiSimCardAccessor returns -1 for the number, a background task asks NumberMarkUtils for a
 * mark, whose result arrives on mHandler as message 0 and is appended to the text. Dragging moves
 * the window and saves each position in CallSP.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.Main;
import com.chinamobile.contacts.im.bean.MarkNumberInfo;
import com.chinamobile.contacts.im.data.simcard.MultiSimCardAccessor;
import com.chinamobile.contacts.im.jni.Jni;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.CallSP;
import com.chinamobile.contacts.im.utils.ContactsUtils;
import com.chinamobile.contacts.im.utils.NumberMarkUtils;
import com.chinamobile.contacts.im.utils.PhoneNumUtilsEx;
import com.huawei.pisa.activity.R;
import com.evrovan.hmt.sdk.manager.HMTNumber;
import com.umeng.analytics.MobclickAgent;

public class RingingCallView implements View.OnTouchListener
{

    private TextView tv;
    private WindowManager wm;
    private Context mContext;
    private View view;
    /**
     * The shared instance; it keeps the context of the call that created it until dismiss sets it
     * back to null.
     */
    private static RingingCallView current;
    /**
     * True only between a successful addView and dismiss; it guards removal and layout updates.
     */
    private boolean isShowing = false;

    private RingingCallView(Context context)
    {
        this.mContext = context;
        wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A context passed while an instance exists is ignored, so the first caller's context is used
     * for the window service and inflation.
     */
    public static RingingCallView getInstance(Context context)
    {
        if (current == null)
        {
            current = new RingingCallView(context);
        }
        return current;
    }

    /**
     * 显示widget
     * 
     * @param incomingNum
     *            来电号码
     * @param time
     *            显示时间 单位ms
     */

    public void show(String incomingNum, int time)
    {
        // Order matters: setWidgetContent uses tv and view from initView and params from
        // setupLayoutParams when it adds the window.
        MobclickAgent.onEvent(mContext, "popupwindows_call_show");
        initView();
        setupLayoutParams();
        setWidgetContent(incomingNum);
        // The timer is posted even when setWidgetContent shows nothing; dismiss then finds
        // isShowing false and leaves everything as it is.
        dismissTiming(time);
    }

    public void dismiss()
    {
        try
        {
            // Acts only if the window was added; on removal it also drops the view and the shared
            // instance, so the next show inflates a new view through a new instance.
            if (wm != null && view != null && isShowing)
            {
                wm.removeView(view);
                isShowing = false;
                view = null;
                current = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 来电设置
    private void setWidgetContent(final String number)
    {
        // The operator lookup gets only the digits of the number, while the location lookup gets
        // the number as passed.
        String opreatorString = ContactsUtils.queryMobileOperators(PhoneNumUtilsEx.onlyKeepDigits(number, true));
        String locString = Jni.findLoc(number);
        // With no location nothing is shown at all, because the operator text, the mark lookup and
        // addView all sit inside this branch. A location L and an operator O give the text "L O".
        if (!TextUtils.isEmpty(locString))
        {
            tv.setText(locString);
            if (!TextUtils.isEmpty(opreatorString))
            {
                tv.setText(tv.getText() + " " + opreatorString);
            }
            // Runs the contact lookup off the calling thread; the mark result comes back through
            // mHandler, which appends it on the thread that owns the handler.
            Main.mExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    long id = MultiSimCardAccessor.getInstance()
                            .getPersonId(number);
                    if (id == -1)
                    {
                        NumberMarkUtils.getInstance(App.getAppContext())
                                .checkNumberMark(mHandler, number);
                    }
                }
            });

            // A repeat show while the window is up only refreshes the text and builds new
            // parameters; the view is not added twice. A SecurityException from addView is
            // swallowed and isShowing stays false.
            if (!isShowing)
            {
                try
                {
                    wm.addView(view, params);
                    isShowing = true;
                }
                catch (SecurityException e)
                {
                }
            }

        }
    }

    private WindowManager.LayoutParams params;

    // 设置widget的位置
    private void setupLayoutParams()
    {
        params = new WindowManager.LayoutParams();
        // A system alert window can sit above other apps; not focusable keeps key input with the
        // app below, and not touch-modal lets touches outside the window pass through to it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        int x = CallSP.getCoordinateX(App.getAppContext());
        int y = CallSP.getCoordinateY(App.getAppContext());

        // A saved position is used only when both coordinates are set; if either is -1, the window
        // is centred horizontally at the top. For example x 120 with y -1 gives the centred
        // position.
        if ((x != -1) && (y != -1))
        {
            params.x = x;
            params.y = y;
        }
        else
        {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.x = 0;
            params.y = 0;
        }
    }

    private void initView()
    {
        // Inflates only once per instance; since dismiss clears both the view and the instance, a
        // fresh view is inflated after each dismiss.
        if (view == null)
        {
            view = View.inflate(mContext, R.layout.call_show_widget, null);
            tv = (TextView) view.findViewById(R.id.mTV);
            view.setOnTouchListener(this);
        }
    }

    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from the raw position so the window
     * does not jump under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Raw screen position of the latest event, with y already reduced by Main.statusBarHeight.
     */
    private float x;
    private float y;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        x = event.getRawX();
        y = event.getRawY() - Main.statusBarHeight;

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition(v);
            break;
        case MotionEvent.ACTION_UP:
            updateViewPosition(v);
            // Offsets are reset after the finger lifts; the next ACTION_DOWN sets them again
            // before any move.
            mTouchStartY = mTouchStartX = 0;
            break;

        default:
            break;
        }
        // Consumes every event, so the view gets no click handling of its own.
        return true;
    }

    private void updateViewPosition(View v)
    {
        // Forces top-left gravity so x and y count from the top-left corner, even if
        // setupLayoutParams centred the window. Example: down at view point (30, 20), then a move
        // to raw (200, 300) with a status bar of 50 gives y 250 and a window at (170, 230).
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = (int) (x - mTouchStartX);
        params.y = (int) (y - mTouchStartY);
        // Saved on every move, so the next show opens where the window was last dragged.
        CallSP.saveCoordinateX(App.getAppContext(), params.x);
        CallSP.saveCoordinateY(App.getAppContext(), params.y);
        try
        {
            if (wm != null && v != null && isShowing)
            {
                wm.updateViewLayout(v, params);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissTiming(int time)
    {
        // time is in ms; if a dismiss already ran on this instance, the delayed one finds
        // isShowing false and does nothing.
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                dismiss();
            }
        }, time);
    }

    protected static final int MSG_INIT_VIEWS = 1000;
    protected static final int MSG_UPDATE_VIEWS = 1001;

    /**
     * Created with the field initialisers, so it is bound to the looper of the thread that
     * constructed this instance through getInstance.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // Message 0 carries a MarkNumberInfo from checkNumberMark and appends to the location
            // text. For local (1) and network (2) marks, a positive count is shown before the mark
            // content.
            case 0:
                MarkNumberInfo item = (MarkNumberInfo) msg.obj;
                // A null result or a missing text view is ignored, and mark types other than 1, 2
                // and 3 append nothing.
                if (item != null && tv != null)
                {
                    if (item.getMarkType() == 3)
                    {
                        tv.setText(tv.getText() + "\n已标记为 " + item.getMarkContent());
                    }
                    else if (item.getMarkType() == 2 || item.getMarkType() == 1)
                    {
                        HMTNumber hNumber = item.getHMTNumber();
                        if (hNumber.getMarkNumber() > 0)
                        {
                            tv.setText(tv.getText() + "\n被" + hNumber.getMarkNumber() + "人标记为" + item.getMarkContent().toString());
                        }
                        else
                        {
                            tv.setText(tv.getText() + "\n" + item.getMarkContent().toString());
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };
}
