package com.landavia.runes;

import android.graphics.Canvas;

/**
 * Use this class to create balls with.
 * 
 * The ball can be given a velocity, and it will be effected by collisions with
 * other shapes.
 * 
 */
public class Ball extends Shape {
	private static final long serialVersionUID = -6093669703723231487L;
	public double radius;
	private boolean drawBorder = true;

	/**
	 * Creates a ball with a position and velocity.
	 * @param x
	 *            X position.
	 * @param y
	 *            Y position.
	 * @param radius
	 *            The radius of the ball.
	 * @param dx
	 *            The velocity along the x-axis.
	 * @param dy
	 *            The velocity along the y-axis.
	 */
	public Ball(float x, float y, float radius, float dx, float dy) {
		super(x, y, dx, dy);
		this.radius = radius;
	}

	/**
	 * Creates a ball with a position, without a velocity.
	 * @param x
	 *            X position.
	 * @param y
	 *            Y position.
	 * @param radius
	 *            The radius of the ball.
	 */
	public Ball(float x, float y, float radius) {
		super(x, y, 0f, 0f);
		this.radius = radius;
	}
	
	@Override
	public void setPaint(Integer id) {
		super.setPaint(id);
	}

	public boolean isDrawBorder() {
		return drawBorder;
	}

	public void setDrawBorder(boolean draw) {
		drawBorder = draw;
	}

	@Override
	public boolean checkCollide(Shape shape) {
		if (Ball.class.isInstance(shape)) {
			// Compares squared distance with the squared radius sum, avoiding a square root.
			// Centres (0,0) and (3,4) with radii 2 and 3 give 25 <= 25, so touching counts as a
			// collision.
			return ((x - ((Ball) shape).x) * (x - ((Ball) shape).x) + (y
					- ((Ball) shape).y) * (y - ((Ball) shape).y)) <= ((radius + ((Ball) shape).radius) * (radius + ((Ball) shape).radius));
		} else
			return shape.checkCollide(this);
	}

	@Override
	public void onCollide(Shape shape) {
		if (Ball.class.isInstance(shape)) {
			float v1x = dx;
			float v1y = dy;
			// If either ball ignores collisions, each velocity is measured relative to the
			// other ball.
			if (getCollisionIndifference() || ((Ball) shape).getCollisionIndifference()) {
				v1x -= ((Ball) shape).dx;
				v1y -= ((Ball) shape).dy;
			}

			float v2x = ((Ball) shape).dx;
			float v2y = ((Ball) shape).dy;
			if (getCollisionIndifference() || ((Ball) shape).getCollisionIndifference()) {
				v2x -= dx;
				v2y -= dy;
			}
			float mDX = x - ((Ball) shape).x;
			float mDY = y - ((Ball) shape).y;
			float mDVX = v1x - v2x;
			float mDVY = v1y - v2y;

			float dist2pow = mDX * mDX + mDY * mDY;
			float factor = mDVX * mDX + mDVY * mDY;

			// Only approaching balls exchange velocity along the line of centres. When the centres
			// coincide, factor is 0, so dist2pow is never 0 at the division.
			if (factor < 0) {
				factor /= dist2pow;

				float dvx = mDX * factor;
				float dvy = mDY * factor;

				if (!getCollisionIndifference()) {
					dx -= dvx;
					dy -= dvy;
				}
				if (!((Ball) shape).getCollisionIndifference()) {
					((Ball) shape).dx += dvx;
					((Ball) shape).dy += dvy;
				}
			}

		} else {
			// A box resolves ball-box collisions itself; other shapes are ignored.
			if (Box.class.isInstance(shape)) shape.onCollide(this);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Offsets by the rounded radius so the bitmap is centred on (x, y).
		canvas.drawBitmap(ShapeUtil.getBitmap(this, getPaint()), x - Math.round(radius), y - Math.round(radius), null);
	}
}
