/*
 * A view that draws a popup outline: a rectangular body with a pointer on top whose tip sits at a
 * given screen point. The outline is a closed path through seven points. It is built on the first
 * onDraw, because it needs the view's on-screen position. Every draw fills that path and then
 * strokes it, using two colour resources.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.util.UICommonUtil;

public class PopUpSelectableItem extends View {
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private PointF[] mPoints = new PointF[7];
    private PointF mTopPoint;
    private float mLeftWidth;
    private float mRightWidth;
    private float mHeight;

    private boolean mIsInited = false;
    private Context mContext;

    public PopUpSelectableItem(Context context, PointF topPoint,
                               float leftWidth, float rightWidth, float height) {
        super(context);
        mContext = context;

        mTopPoint = topPoint;
        mLeftWidth = leftWidth;
        mRightWidth = rightWidth;
        mHeight = height;
    }

    /**
     * Point 0 is the pointer tip, 10px from the top. Points 1 and 6 are the base of the pointer,
     * 12dp below the tip and 12dp to either side. Points 2 to 5 are the corners of the body, which
     * is mHeight tall.
     */
    private void init(){
        mPaint.setColor(mContext.getResources().getColor(R.color.ticket_redial_pop_up_border_color));
        mPaint.setTypeface(null);
        //设置抗锯齿
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        int windowOffset = UICommonUtil.dip2px(mContext, 12);

        int[] location = new int[2];
        getLocationOnScreen(location);
        final int TOP_OFFSET = 10;
        for(int i = 0; i < mPoints.length; ++i){
            mPoints[i] = new PointF();
        }
        // Turns the tip's screen x into a view-local x, e.g. a tip at 300 and a view at screen x
        // 100 give 200.
        mPoints[0].x = mTopPoint.x - location[0];
        mPoints[0].y = TOP_OFFSET;

        mPoints[1].x = windowOffset + mPoints[0].x;
        mPoints[1].y = windowOffset + mPoints[0].y;

        mPoints[2].x = mPoints[0].x + mRightWidth;
        mPoints[2].y = mPoints[1].y;

        mPoints[3].x = mPoints[2].x;
        mPoints[3].y = mPoints[2].y + mHeight;

        // The body spans mLeftWidth left of the tip and mRightWidth right of it, e.g. tip 200,
        // left 50, right 80 puts point 2 at 280 and point 4 at 150.
        mPoints[4].x = mPoints[3].x - mLeftWidth - mRightWidth;
        mPoints[4].y = mPoints[3].y;

        mPoints[5].x = mPoints[4].x;
        mPoints[5].y = mPoints[1].y;

        mPoints[6].x = mPoints[0].x - windowOffset;
        mPoints[6].y = mPoints[5].y;

        mPath.moveTo(mPoints[0].x,mPoints[0].y);
        for(int i = 1; i < mPoints.length; ++i)
            mPath.lineTo(mPoints[i].x, mPoints[i].y);
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // The flag keeps init from running again, since each run would append a second outline to
        // the same path.
        if(!mIsInited){
            init();
            mIsInited = true;
        }

        // The fill is drawn first and the stroke second, so the border lies on top of the fill.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mContext.getResources().getColor(R.color.message_item_meuns));
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mContext.getResources().getColor(R.color.ticket_redial_pop_up_border_color));
        canvas.drawPath(mPath, mPaint);
    }

}
