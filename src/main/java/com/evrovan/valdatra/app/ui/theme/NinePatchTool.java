package com.evrovan.valdatra.app.ui.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NinePatchTool {

	/**
	 * Decodes a 9-patch PNG of a skin. A compiled one decodes with its chunk; a source one
	 * (*.9.png as drawn) still has its 1-px marker border, which is cut off.
	 */
	public static Bitmap decodeFromFile(String path) throws FileNotFoundException {
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			Bitmap bm = BitmapFactory.decodeStream(in);
			if (bm != null && bm.getNinePatchChunk() == null && bm.getWidth() > 2 && bm.getHeight() > 2) {
				bm = Bitmap.createBitmap(bm, 1, 1, bm.getWidth() - 2, bm.getHeight() - 2);
			}
			return bm;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
