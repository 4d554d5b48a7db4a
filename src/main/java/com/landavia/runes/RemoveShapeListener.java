/*
 * Single-method callback that receives a Shape to act on.
 */
package com.landavia.runes;

public interface RemoveShapeListener {
	  
	  public void onRemoveShape(Shape shape);
}
