/*
 * Inflates the given layout with no parent and returns a detached view, which the caller must add
 * to a container itself.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class SeperatorLine {

	public static View newSeperatorLine(Context ctx, int layoutID){
		return LayoutInflater.from(ctx)
				.inflate(layoutID, null);
		
	}
	
}
