/*
 * A SimpleListItem with no added behaviour; its shorter constructors chain to the three-argument
 * one with null attributes and style 0.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SlgArrowListItem extends SimpleListItem{

	public SlgArrowListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlgArrowListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlgArrowListItem(Context context) {
		this(context, null);
	}

}
