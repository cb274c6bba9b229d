/*
 * Gives touch feedback by painting a translucent tint over the layout and its children. Pressing
 * sets the tint at once, and releasing or cancelling starts a background thread that fades it out.
 * That thread only posts colors to a Handler, which applies them and redraws on the thread the
 * view was built on.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickFeedbackLayout extends RelativeLayout {
	private int mDrawColor = 0;
	final static int REFRESHDRAW = 1;
	private static int RED = 0x19;
	private static int GREEN = 0x93;
	private static int BLUE = 0x7b;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			process(msg);
		}
	};
	
	public ClickFeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the view's own drawing pass run even with no background, so the tint gets drawn.
		setWillNotDraw(false);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Painted after super.draw, so the tint covers the children; a value of 0 is fully
		// transparent.
		canvas.drawColor(mDrawColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Alpha is 255 * 0.2 = 51.
			mDrawColor = Color.argb((int) (255 * 0.2f), RED, GREEN, BLUE);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			DrawThread dThread = new DrawThread();
			dThread.start();
			break;
		}
		postInvalidate();
		// UP and CANCEL arrive only if this returns true for DOWN, for example when the layout is
		// clickable.
		return super.onTouchEvent(event);
	}
	
	
	protected void process(Message msg){
    	switch(msg.what){
	    case REFRESHDRAW:
	    	mDrawColor = msg.arg1;
	    	invalidate();
	    	break;
	    
	    }
    }
	
	class DrawThread extends Thread{
		@Override
		public void run() {
			int alpha = (int) (255 * 0.2f);
			// Alpha steps through 51, 46, 41 ... 6 over ten frames 30 ms apart; then color 0
			// clears the tint after about 300 ms.
			for(int i = 0; i < 10; i++,alpha = Math.max(0, alpha - 5)){
				sendColor(Color.argb(alpha, RED, GREEN, BLUE));
				try {
					this.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sendColor(0);
		}
		
		private void sendColor(int color){
			Message msg = mHandler.obtainMessage(REFRESHDRAW, color,0);
			mHandler.sendMessage(msg);
		}
		
	}
}
