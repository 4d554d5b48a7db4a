/*
 * A Ball of radius zero, so collision tests reduce to its centre point.
 */
package com.landavia.runes;

public class DummyBall extends Ball {

	private static final long serialVersionUID = 791639707281960011L;

	public DummyBall(float x, float y) {
		super(x, y, 0);
	}

	public DummyBall(float x, float y, float dx, float dy) {
		super(x, y, 0, dx, dy);
	}
}
