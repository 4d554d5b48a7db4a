package com.landavia.runes;

import android.graphics.Canvas;

/**
 * Single-method callback for supplying custom background drawing.
 */
public interface BackgroundDrawListener {
	/**
	 * Use this function to draw a background.
	 * 
	 * @param canvas
	 *            The canvas the background should be drawn on.
	 */
	public void onBackgroundDraw(Canvas canvas);
}
