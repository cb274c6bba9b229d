package com.evrovan.valdatra.app.ui.widget.slidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sg.valdatra.R;

/**
 * A container whose content child slides to the right over its menu children, following the
 * finger, and then settles open (offset 1, the content moved out by the full width) or closed.
 * Children give their role with layout_role (enum: content 0, primaryMenu 1, secondaryMenu 2;
 * content when not set); menus lie under the content and fill the container.
 */
public class SlideMenu extends ViewGroup {
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_DRAG = 4;
	public static final int STATE_SCROLL = 8;

	private static final int ROLE_CONTENT = 0;
	private static final int MIN_FLING_DIP = 400;
	private static final int SETTLE_DURATION = 300;

	public interface OnSlideStateChangeListener {
		void onSlideStateChange(int slideState);

		/**
		 * offsetPercent is the content's offset over the container's width, 0 closed to 1 open.
		 */
		void onSlideOffsetChange(float offsetPercent);
	}

	private OnSlideStateChangeListener mListener;
	private boolean mEdgeSlideEnable;
	private int mEdgeSlideWidth;
	private boolean mSlidable = true;

	private final int mTouchSlop;
	private final float mMinFlingVelocity;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private View mContent;
	private float mOffset;
	private int mState = STATE_CLOSE;
	private boolean mCanDrag;
	private boolean mDragging;
	private float mDownX, mDownY, mLastX;

	public SlideMenu(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.slideMenuStyle);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMenu, defStyle, 0);
		mEdgeSlideEnable = a.getBoolean(R.styleable.SlideMenu_edgeSlide, false);
		mEdgeSlideWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_edgeSlideWidth, 0);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = MIN_FLING_DIP * context.getResources().getDisplayMetrics().density;
		mScroller = new Scroller(context);
	}

	public void setEdgeSlideEnable(boolean enable) {
		mEdgeSlideEnable = enable;
	}

	/**
	 * With edge slide on, a drag must start within this many pixels of the left edge.
	 */
	public void setEdgetSlideWidth(int width) {
		mEdgeSlideWidth = width;
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
		mListener = listener;
	}

	public void setSlidable(boolean slidable) {
		mSlidable = slidable;
	}

	/**
	 * Menus go under everything added before them, so the content is always drawn on top.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
		if (lp.role == ROLE_CONTENT) {
			mContent = child;
			super.addView(child, -1, lp);
		} else {
			super.addView(child, 0, lp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			if (!mScroller.isFinished()) {
				// Catching a settling content continues the drag from where it is.
				mScroller.abortAnimation();
				mDragging = mCanDrag;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				mCanDrag = false;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkStartDrag(ev);
			}
			if (mDragging) {
				float x = ev.getX();
				setOffset(Math.max(0, Math.min(getWidth(), mOffset + x - mLastX)));
				mLastX = x;
				setState(STATE_DRAG);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				boolean open = vx > mMinFlingVelocity
						|| (vx > -mMinFlingVelocity && mOffset > getWidth() / 2f);
				settleTo(open ? getWidth() : 0);
			}
			mDragging = false;
			mCanDrag = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return mDragging;
	}

	private void onDown(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mCanDrag = mSlidable && mContent != null
				&& (!mEdgeSlideEnable || mOffset > 0 || mDownX < mEdgeSlideWidth);
	}

	/**
	 * A drag starts on a mostly horizontal move past the touch slop, to the right (or either way
	 * once open a little), that no scrollable view under the finger would take.
	 */
	private void checkStartDrag(MotionEvent ev) {
		if (!mCanDrag || mDragging) {
			return;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (dx > 0 || mOffset > 0)) {
			if (mOffset == 0 && ScrollDetectors.canScrollHorizontal(mContent, dx > 0 ? -1 : 1,
					mDownX - mContent.getLeft() - mContent.getTranslationX(), mDownY - mContent.getTop())) {
				mCanDrag = false;
				return;
			}
			mDragging = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void settleTo(int target) {
		int start = (int) mOffset;
		if (start == target) {
			setOffset(target);
			setState(target == 0 ? STATE_CLOSE : STATE_OPEN);
			return;
		}
		setState(STATE_SCROLL);
		mScroller.startScroll(start, 0, target - start, 0, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setOffset(mScroller.getCurrX());
			if (mScroller.isFinished()) {
				setState(mOffset == 0 ? STATE_CLOSE : STATE_OPEN);
			} else {
				postInvalidate();
			}
		}
	}

	private void setOffset(float offset) {
		if (offset == mOffset) {
			return;
		}
		mOffset = offset;
		if (mContent != null) {
			mContent.setTranslationX(offset);
		}
		if (mListener != null && getWidth() > 0) {
			mListener.onSlideOffsetChange(offset / getWidth());
		}
	}

	private void setState(int state) {
		if (mState != state) {
			mState = state;
			if (mListener != null) {
				mListener.onSlideStateChange(state);
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		int role = ROLE_CONTENT;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
			role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				role = ((LayoutParams) source).role;
			}
		}
	}
}
