/*
 * Single-method callback that is handed a Shape.
 */
package com.landavia.runes;

public interface ShapeRemovedListener {
		  
		  public void onShapeRemoved(Shape shape);
	}
