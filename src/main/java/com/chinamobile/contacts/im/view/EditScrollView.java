/*
 * Provides a ScrollView that decides per gesture whether to take touch events, judging by whether
 * horizontal or vertical movement dominates.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that only intercepts mostly vertical drags, so horizontal moves
 * stay with its children.
 */
public class EditScrollView extends ScrollView{
	/**
	 * Total movement since the last ACTION_DOWN, plus the previous touch point that each step is
	 * measured from.
	 */
	float xDistance = 0,yDistance = 0,xLast = 0,yLast = 0;
	private boolean canScroll;
	public EditScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override public boolean onInterceptTouchEvent(MotionEvent ev){
		 // A cancelled gesture is never intercepted.
		 if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			 return false;
		 }
		 switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
                 xDistance = yDistance = 0f;
                 xLast = ev.getX();
                 yLast = ev.getY();
                 break;
         case MotionEvent.ACTION_MOVE:
                 final float curX = ev.getX();
                 final float curY = ev.getY();

                 // Each move adds its absolute step, so back-and-forth motion counts in full. For
                 // example, 10 px right then 3 px down gives x 10 and y 3, and the gesture is left
                 // to the children. Equal totals fall through to the ScrollView.
                 xDistance += Math.abs(curX - xLast);
                 yDistance += Math.abs(curY - yLast);
                 xLast = curX;
                 yLast = curY;

                 if(xDistance > yDistance){
                         return false;
                 }
	        }
		 return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		return super.onTouchEvent(ev);
	}
}
