package com.evrovan.valdatra.framework.search.navigation;

import java.util.ArrayList;

/**
 * The whole navigation page: the hint of the search box and the blocks, in order.
 */
public class NavigationEntireViewItem {
	private String mHint;
	private final ArrayList<NavigationBlock> mBlocks = new ArrayList<NavigationBlock>();

	public String getHint() {
		return mHint;
	}

	public void setHint(String hint) {
		mHint = hint;
	}

	public void addNewBlock(NavigationBlock block) {
		mBlocks.add(block);
	}

	/** The blocks in the order added; never null. */
	public ArrayList<NavigationBlock> getBlocks() {
		return mBlocks;
	}
}
