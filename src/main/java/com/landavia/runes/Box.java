/*
 * An axis-aligned rectangle at (x, y) with width and height, spanning to getX2 and getY2, that
 * draws nothing and acts either as a one-sided wall or as a solid block in collisions.
 * checkCollide decides whether a Ball or another Box touches it. onCollide then reverses, swaps or
 * reflects velocity components on the box and the other shape. Shapes other than Ball or Box are
 * asked to test themselves against the box instead. Collision indifference, which both
 * constructors switch on, keeps the box's own dx and dy unchanged in onCollide.
 */
package com.landavia.runes;

import android.graphics.Canvas;

import java.io.Serializable;

public class Box extends Shape implements Serializable {

	private static final long serialVersionUID = 6551932328804287652L;

	private float width;
	private float height;

	/**
	 * When true, a Ball is tested only against the single edge chosen by borderType, and the other
	 * axis is ignored, so the wall behaves like an endless line.
	 */
	private boolean border = false;

	/**
	 * Holds one of the side codes below; the default 0 equals Upper.
	 */
	private int borderType = 0;

	/**
	 * Side codes compared with borderType in checkCollide and onCollide.
	 */
	public static int Upper = 0;
	public static int Lower = 1;
	public static int Left = 2;
	public static int Right = 3;

	public Box(float x, float y, float width, float height) {
		super(x, y, 0, 0);
		this.setWidth(width);
		this.setHeight(height);
		// With indifference on, onCollide never changes this box's dx or dy, so a wall or block is
		// not pushed by what hits it.
		this.setCollisionIndifference(true);
	}

	public Box(float x, float y, float width, float height, float dx, float dy) {
		super(x, y, dx, dy);
		this.setWidth(width);
		this.setHeight(height);
		this.setCollisionIndifference(true);
	}

	/**
	 * Left empty, so the box is never painted and only its bounds matter.
	 */
	@Override
	public void onDraw(Canvas c) {
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Right edge, e.g. x=10 and width=30 give 40.
	 */
	public double getX2() {
		return getX() + width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Bottom edge, y + height.
	 */
	public double getY2() {
		return getY() + height;
	}

	@Override
	public boolean checkCollide(Shape other) {
		if (Ball.class.isInstance(other)) {
			if (this.isBorder()) {
				// Each wall tests the edge facing the playfield: a Right wall uses its left edge
				// x, a Left wall uses X2, a Lower wall uses y and an Upper wall uses Y2; e.g. a
				// Right wall at x=300 touches a ball at x=295 with radius 6, since 301 >= 300.
				if ((this.getBorderType() == Right && other.getX()
						+ ((Ball) other).radius >= this.x)
						|| (this.getBorderType() == Left && other.getX()
								- ((Ball) other).radius <= this.getX2())
						|| (this.getBorderType() == Lower && other.getY()
								+ ((Ball) other).radius >= this.y)
						|| (this.getBorderType() == Upper && other.getY()
								- ((Ball) other).radius <= this.getY2())) {
					return true;
				} else {
					return false;
				}
			} else {

				// For a solid box, four bands are tried in turn, each requiring the ball centre to
				// lie within the box's span on one axis and its near rim to reach the facing edge
				// on the other.
				if ((other.x < this.getX2()) & (other.getY() >= this.getY())
						& (other.y <= this.getY2())) {
					if (other.getX() + ((Ball) other).radius >= this.x) {
						return true;
					}
				}
				if ((other.x > this.x) & (other.y >= this.y)
						& (other.y <= this.getY2())) {
					if (other.x - ((Ball) other).radius <= this.getX2()) {
						return true;
					}
				}
				if ((other.y < this.getY2()) & (other.x >= this.x)
						& (other.x <= this.getX2())) {
					if (other.y + ((Ball) other).radius >= this.getY()) {
						return true;
					}
				}
				if ((other.y > this.y) & (other.x >= this.x)
						& (other.x <= this.getX2())) {
					if (other.y - ((Ball) other).radius <= this.getY2()) {
						return true;
					}
				}

				return false;
			}
		} else if (Box.class.isInstance(other)) {
			// Box against box: with horizontal overlap, a hit needs either the other box's top
			// edge or its bottom edge to lie strictly inside this box's vertical span.
			if (((this.getX() < ((Box) other).getX2() ? true : false) & (this
					.getX2() > other.getX() ? true : false))) {

				if (((this.getY() < other.getY() ? true : false) & (this
						.getY2() > other.getY() ? true : false))) {
					return true;
				} else if (((this.getY() < ((Box) other).getY2() ? true : false) & (this
						.getY2() > ((Box) other).getY2() ? true : false))) {
					return true;
				}
			}

			// Mirror test: with vertical overlap, the other box's left or right edge must lie
			// strictly inside this box's horizontal span.
			if (((this.getY() < ((Box) other).getY2() ? true : false) & (this
					.getY2() > other.getY() ? true : false))
					&& (((this.getX() < other.getX() ? true : false) & (this
							.getX2() > other.getX() ? true : false)) || ((this
							.getX() < ((Box) other).getX2() ? true : false) & (this
							.getX2() > ((Box) other).getX2() ? true : false)))) {
				return true;
			}

			return false;
		} else {
			// let the other shape decide how it collides with a box
			return other.checkCollide(this);
		}
	}

	public boolean isBorder() {
		return border;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public int getBorderType() {
		return borderType;
	}

	public void setBorderType(int borderType) {
		this.borderType = borderType;
	}

	/**
	 * Responds after checkCollide has reported contact, changing only velocities, not positions.
	 */
	@Override
	public void onCollide(Shape c) {
		if (Ball.class.isInstance(c)) {
			if (this.isBorder()) {
				// A wall flips a component only while the ball still moves toward it, so a ball
				// that stays overlapped on the next frame is not flipped back into the wall.
				if (this.getBorderType() == Right
						&& c.x + ((Ball) c).radius >= this.x && c.dx > 0) {
					c.dx = -c.dx;
				} else if (this.getBorderType() == Left
						&& c.x - ((Ball) c).radius <= this.getX2() && c.dx < 0) {
					c.dx = -c.dx;
				} else if (this.getBorderType() == Lower
						&& c.y + ((Ball) c).radius >= this.y && c.dy > 0) {
					c.dy = -c.dy;
				} else if (this.getBorderType() == Upper
						&& c.y - ((Ball) c).radius <= this.getY2() && c.dy < 0) {
					c.dy = -c.dy;
				}
			} else {
				// The relative speed c.dx - dx must show the ball closing in. If both shapes take
				// part, their dx values swap. If only one does, its dx is reflected in the other's
				// frame; e.g. with the box at dx=2 and the ball at dx=3, the ball gets -3+2 = -1.
				if ((c.x < this.getX2()) & (c.y >= this.y)
						& (c.y <= this.getY2())) {
					if ((c.x + ((Ball) c).radius >= this.x)
							&& (c.dx - this.dx > 0)) {

									if (!this.getCollisionIndifference()
											& !c.getCollisionIndifference()) {
										float tempDx = dx;
										dx = c.dx;
										c.dx = tempDx;
									} else if (!this.getCollisionIndifference()) {
										dx = -dx + c.dx;
									} else if (!c.getCollisionIndifference()) {
										c.dx = -c.dx + dx;
									}
								
						// Only the first matching side is handled per call, so one contact never
						// reverses a component twice.
						return;
					}
				}
				if ((c.x > this.x) & (c.y >= this.y) & (c.y <= this.getY2())) {
					if ((c.x - ((Ball) c).radius <= this.getX2())
							&& c.dx - dx < 0) {

									if (!this.getCollisionIndifference()
											& !c.getCollisionIndifference()) {
										float tempDx = dx;
										dx = c.dx;
										c.dx = tempDx;
									} else if (!this.getCollisionIndifference()) {
										dx = -dx + c.dx;
									} else if (!c.getCollisionIndifference()) {
										c.dx = -c.dx + dx;
									}
								
						return;
					}
				}
				// The same rules along y, for a ball touching the top edge while moving down
				// relative to the box.
				if ((c.y < this.getY2()) & (c.x >= this.x)
						& (c.x <= this.getX2())) {
					if ((c.y + ((Ball) c).radius >= this.y)
							&& c.dy - dy > 0) {

									if (!this.getCollisionIndifference()
											& !c.getCollisionIndifference()) {
										float tempDy = dy;
										dy = c.dy;
										c.dy = tempDy;
									} else if (!this.getCollisionIndifference()) {
                                        dy = -dy + c.dy;
									} else if (!c.getCollisionIndifference()) {
										c.dy = -c.dy + dy;
									}
								
						return;
					}
				}
				if ((c.y > this.y) & (c.x >= this.x) & (c.x <= this.getX2())) {
					if ((c.y - ((Ball) c).radius <= this.getY2())
							&& c.dy - dy < 0) {

									if (!this.getCollisionIndifference()
											& !c.getCollisionIndifference()) {
										float tempDy = dy;
										dy = c.dy;
										c.dy = tempDy;
									} else if (!this.getCollisionIndifference()) {
                                        dy = -dy + c.dy;
									} else if (!c.getCollisionIndifference()) {
										c.dy = -c.dy + dy;
									}
								
						return;
					}
				}
			}
		} else if (Box.class.isInstance(c)) {
			// First case: one box spans the other horizontally, so a vertical hit is assumed and
			// dy is negated on each shape that is not indifferent.
			if (((this.x < c.x ? true : false) & (this.getX2() > ((Box) c)
					.getX2() ? true : false))
					| (((this.x > c.x ? true : false) & (this.getX2() < ((Box) c)
							.getX2() ? true : false)))) {

				if (((this.y < c.y ? true : false) & (this.getY2() > c.y ? true
						: false))) {
					if (!this.getCollisionIndifference())
						dy = -dy;
					if (!c.getCollisionIndifference())
						c.dy = -c.dy;

					return;
				} else if (((this.y < ((Box) c).getY2() ? true : false) & (this
						.getY2() > ((Box) c).getY2() ? true : false))) {
					if (!this.getCollisionIndifference())
						dy = -dy;
					if (!c.getCollisionIndifference())
						c.dy = -c.dy;

					return;
				}
			}

			// One box spans the other vertically, so the contact is treated as sideways and dx is
			// negated.
			if (((this.y < c.y ? true : false) & (this.getY2() > ((Box) c)
					.getY2() ? true : false))
					| (((this.y > c.y ? true : false) & (this.getY2() < ((Box) c)
							.getY2() ? true : false)))) {

				if (((this.x < c.x ? true : false) & (this.getX2() > c.x ? true
						: false))) {
					if (!this.getCollisionIndifference())
						dx = -dx;
					if (!c.getCollisionIndifference())
						c.dx = -c.dx;

					return;
				} else if (((this.x < ((Box) c).getX2() ? true : false) & (this
						.getX2() > ((Box) c).getX2() ? true : false))) {
					if (!this.getCollisionIndifference())
						dx = -dx;
					if (!c.getCollisionIndifference())
						c.dx = -c.dx;

					return;
				}
			}

			// Partial horizontal overlap with an edge inside the vertical span falls back to
			// flipping dy. Coming after the containment checks, it resolves cases they leave open.
			if (((this.x < ((Box) c).getX2() ? true : false) & (this.getX2() > c.x ? true
					: false))) {
				if (((this.y < c.y ? true : false) & (this.getY2() > c.y ? true
						: false))) {
					if (!this.getCollisionIndifference())
						dy = -dy;
					if (!c.getCollisionIndifference())
						c.dy = -c.dy;

					return;
				} else if (((this.y < ((Box) c).getY2() ? true : false) & (this
						.getY2() > ((Box) c).getY2() ? true : false))) {
					if (!this.getCollisionIndifference())
						dy = -dy;
					if (!c.getCollisionIndifference())
						c.dy = -c.dy;

					return;
				}
			}

			// The last case handles partial vertical overlap by flipping dx; if none match,
			// velocities stay unchanged.
			if (((this.y < ((Box) c).getY2() ? true : false) & (this
					.getY2() > c.y ? true : false))) {
				if (((this.x < c.x ? true : false) & (this.getX2() > c.x ? true
						: false))) {
					if (!this.getCollisionIndifference())
						dx = -dx;
					if (!c.getCollisionIndifference())
						c.dx = -c.dx;

					return;
				} else if (((this.x < ((Box) c).getX2() ? true : false) & (this
						.getX2() > ((Box) c).getX2() ? true : false))) {
					if (!this.getCollisionIndifference())
						dx = -dx;
					if (!c.getCollisionIndifference())
						c.dx = -c.dx;

					return;
				}
			}
		}
	}
}
