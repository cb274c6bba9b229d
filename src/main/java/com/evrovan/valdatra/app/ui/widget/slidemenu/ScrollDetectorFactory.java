package com.evrovan.valdatra.app.ui.widget.slidemenu;

import android.view.View;

/**
 * A factory that is used to create {@code ScrollDetector} instances for the given view.
 *
 */
public interface ScrollDetectorFactory {
    /**
     * Called with the view whose scrolling the returned detector should inspect.
     */
    public ScrollDetectors.ScrollDetector newScrollDetector(View scrollView);
}
