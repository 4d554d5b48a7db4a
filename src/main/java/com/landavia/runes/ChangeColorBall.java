/*
 * A Ball that steps through a list of paint colors, advancing one entry each time it collides with
 * a shape whose class is exactly Ball. colorPos indexes colors and is reset to 0 whenever it would
 * run past the end.
 */
package com.landavia.runes;

import java.util.Vector;

public class ChangeColorBall extends Ball {

	private static final long serialVersionUID = 6389178564097253797L;
	private Vector<Integer> colors = new Vector<Integer>();
	private int colorPos = 0;

	public ChangeColorBall(float x, float y, float radius) {
		super(x, y, radius);
	}

	public ChangeColorBall(float x, float y, float radius, float dx, float dy) {
		super(x, y, radius, dx, dy);
	}

	public void addColor(Integer c) {
		// The first color added is applied at once, so the ball never shows an unlisted paint.
		if (colors.size() == 0)
			setPaint(c);
		colors.add(c);
	}

	public void removeColor(Integer c) {
		colors.removeElement(c);
		// After a removal the index is clamped to 0. When the list becomes empty, the paint is
		// left as it was.
		if (colorPos >= colors.size()) {
			colorPos = 0;
			if (colors.size() > 0)
				setPaint(colors.get(colorPos));
		} else
			setPaint(colors.get(colorPos));
	}

	@Override
	protected void collideAction(Shape c) {
		// This is an exact class comparison, so Ball subclasses such as DummyBall or
		// ChangeColorBall do not advance the color.
		if (c.getClass() == Ball.class) {
			colorPos++;
			if (colorPos >= colors.size()) {
				colorPos = 0;
			}
			if (colors.size() > 0)
				setPaint(colors.get(colorPos));
		}

	};
}
