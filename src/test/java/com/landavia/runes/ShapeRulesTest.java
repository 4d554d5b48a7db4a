/*
 * Plain JUnit checks of how balls and boxes detect and answer collisions, how a colour-cycling
 * ball steps its paint, and how match messages pack into bytes and read back.
 */
package com.landavia.runes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The collision rules of the shapes and the match's message encoding. */
public class ShapeRulesTest {

	@Test
	public void ballsCollideWhenTouchingAndSwapVelocityOnlyWhileApproaching() {
		// Centres 5 apart and radii 2 + 3 = 5, so touching counts as a collision; radii summing to
		// 4.9 leave a gap.
		assertTrue(new Ball(0, 0, 2).checkCollide(new Ball(3, 4, 3)));
		assertFalse(new Ball(0, 0, 2).checkCollide(new Ball(3, 4, 2.9f)));

		// Head-on balls swap dx; the second call finds them separating and must change nothing.
		Ball a = new Ball(0, 0, 1.5f, 1, 0), b = new Ball(2, 0, 1.5f, -1, 0);
		a.onCollide(b);
		assertEquals(-1, a.dx, 1e-6);
		assertEquals(1, b.dx, 1e-6);
		a.onCollide(b);
		assertEquals(-1, a.dx, 1e-6);
		assertEquals(1, b.dx, 1e-6);

		// An indifferent ball is a fixed wall: the other ball's dx is negated, 3 to -3, whichever
		// side of the collision runs.
		Ball wall = new Ball(2, 0, 1.5f, 0, 0);
		wall.setCollisionIndifference(true);
		Ball c = new Ball(0, 0, 1.5f, 3, 0);
		c.onCollide(wall);
		assertEquals(-3, c.dx, 1e-6);
		assertEquals(0, wall.dx, 1e-6);
		// The same bounce when the indifferent ball's side of the collision runs.
		Ball d = new Ball(0, 0, 1.5f, 3, 0);
		wall.onCollide(d);
		assertEquals(-3, d.dx, 1e-6);
		assertEquals(0, wall.dx, 1e-6);
	}

	@Test
	public void boxesReflectBallsAndEachOther() {
		// A right border reflects only a ball moving toward it; the one already moving away keeps
		// -2.
		Box right = new Box(100, 0, 10, 200);
		right.setBorder(true);
		right.setBorderType(Box.Right);
		Ball toward = new Ball(99.5f, 50, 1, 2, 0), away = new Ball(99.5f, 50, 1, -2, 0);
		assertTrue(right.checkCollide(toward));
		right.onCollide(toward);
		right.onCollide(away);
		assertEquals(-2, toward.dx, 1e-6);
		assertEquals(-2, away.dx, 1e-6);

		// The ball takes the box's dx minus its own, 2 - 5 = -3, while the box keeps its 2.
		Box moving = new Box(10, 0, 10, 10, 2, 0);
		Ball ball = new Ball(9.5f, 5, 1, 5, 0);
		assertTrue(moving.checkCollide(ball));
		moving.onCollide(ball);
		assertEquals(-3, ball.dx, 1e-6);
		assertEquals(2, moving.dx, 1e-6);
		assertFalse(moving.checkCollide(new Ball(30, 5, 1)));
		// A box overtaking a ball on its right or below it hits it too.
		Box fast = new Box(10, 10, 10, 10, 5, 5);
		// The same rule holds on each axis: 5 - 2 = 3.
		Ball beside = new Ball(20.5f, 15, 1, 2, 0), below = new Ball(15, 20.5f, 1, 0, 2);
		fast.onCollide(beside);
		fast.onCollide(below);
		assertEquals(3, beside.dx, 1e-6);
		assertEquals(3, below.dy, 1e-6);

		// Boxes that both answer collisions swap dy when they overlap.
		Box wide = new Box(0, 0, 100, 10, 0, 1), small = new Box(10, 5, 10, 10, 0, -1);
		wide.setCollisionIndifference(false);
		small.setCollisionIndifference(false);
		assertTrue(wide.checkCollide(small));
		wide.onCollide(small);
		assertEquals(-1, wide.dy, 1e-6);
		assertEquals(1, small.dy, 1e-6);
	}

	@Test
	public void changeColorBallStepsOnPlainBallsOnly() {
		// Paint starts at the first colour added; DummyBall hits leave it, plain Ball hits step it
		// 7, 8, then wrap back to 7.
		ChangeColorBall c = new ChangeColorBall(0, 0, 1);
		c.addColor(7);
		c.addColor(8);
		assertEquals(7, (int) c.getPaint());
		c.collideAction(new DummyBall(0, 0));
		assertEquals(7, (int) c.getPaint());
		c.collideAction(new Ball(0, 0, 1));
		assertEquals(8, (int) c.getPaint());
		c.collideAction(new Ball(0, 0, 1));
		assertEquals(7, (int) c.getPaint());
		// This step reaches 8, so removing 8 tests the fall back to 7.
		c.collideAction(new Ball(0, 0, 1));
		c.removeColor(8);
		assertEquals(7, (int) c.getPaint());
	}

	@Test
	public void matchMessagesRoundTrip() {
		// Tag 'p' plus 20 more bytes carrying both positions and the score.
		byte[] p = Utils.PositionsToByteArray(1, 7, 0, 3, 1234);
		assertEquals(21, p.length);
		assertEquals('p', p[0]);
		assertEquals(1, Utils.getI1position(p));
		assertEquals(7, Utils.getJ1position(p));
		assertEquals(0, Utils.getI2position(p));
		assertEquals(3, Utils.getJ2position(p));
		assertEquals(1234, Utils.getScoreposition(p));

		// A negative count and a seed near Long.MIN_VALUE check that signs and the whole long
		// survive the 13 bytes.
		byte[] c = Utils.CountdownToByteArray(-20, Long.MIN_VALUE + 5);
		assertEquals(13, c.length);
		assertEquals('c', c[0]);
		assertEquals(-20, Utils.getCountdownCount(c));
		assertEquals(Long.MIN_VALUE + 5, Utils.getCountdownSeed(c));

		byte[] s = Utils.Seed(3);
		assertEquals('s', s[0]);
		assertEquals(3, Utils.getLevel(s));
		assertArrayEquals(new byte[] { 'x' }, Utils.ShuffleToByteArray());
		assertArrayEquals(new byte[] { 'z' }, Utils.PanicToByteArray());
		// Characters 0x80 and 0xff must come back unchanged through the byte conversion.
		assertEquals("\u00ffA\u0080", Utils.toString(Utils.toByteArray("\u00ffA\u0080")));
	}
}
