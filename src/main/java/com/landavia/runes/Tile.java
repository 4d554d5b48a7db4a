/*
 * A board piece drawn as a base tile bitmap with a rune bitmap on top, plus a selection overlay
 * while selected, all at the shape's x and y. It never reports a collision, so it only draws.
 */
package com.landavia.runes;

import android.graphics.Canvas;

public class Tile extends Shape {

	private static final long serialVersionUID = 2978270545521623505L;
	
	public Double width, height;

	public boolean selected;

	public int tile, rune;
	
	public Tile(float x, float y, int width, int height, 
			int tile, int rune) {
		super(x,y);
		this.selected = false;
		this.tile = tile;
		this.rune = rune;
		this.width = (double)width;
		this.height = (double)height;
	}

	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public boolean checkCollide(Shape otherShape) {
		return false;
	}

	@Override
	public void onCollide(Shape otherShape) {
		
	}

	@Override
	public void onDraw(Canvas mCanvas) {
		// The draw order (tile, then rune, then selection) puts the selection mark on top.
		mCanvas.drawBitmap(ShapeUtil.getBitmap(this,tile), x, y, null);
		mCanvas.drawBitmap(ShapeUtil.getBitmap(this,rune), x, y, null);
		if (selected) 
			mCanvas.drawBitmap(ShapeUtil.getBitmap(this,ShapeUtil.selected), x, y, null);
	}

}
