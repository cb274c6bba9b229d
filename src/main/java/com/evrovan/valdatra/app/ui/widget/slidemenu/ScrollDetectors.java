package com.evrovan.valdatra.app.ui.widget.slidemenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells whether a view under a touch point would scroll horizontally itself, so that SlideMenu
 * leaves such a drag to it.
 */
public class ScrollDetectors {

	public interface ScrollDetector {
		/**
		 * direction as for View.canScrollHorizontally: negative for towards the start.
		 */
		boolean canScrollHorizontal(View v, int direction);
	}

	private static final ScrollDetector DEFAULT = new ScrollDetector() {
		@Override
		public boolean canScrollHorizontal(View v, int direction) {
			return v.canScrollHorizontally(direction);
		}
	};

	/**
	 * Whether v, or a visible descendant under (x, y) in v's own coordinates, can scroll in
	 * direction.
	 */
	public static boolean canScrollHorizontal(View v, int direction, float x, float y) {
		if (DEFAULT.canScrollHorizontal(v, direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() != View.VISIBLE) {
					continue;
				}
				float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
				float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
				if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
					return canScrollHorizontal(child, direction, cx, cy);
				}
			}
		}
		return false;
	}
}
