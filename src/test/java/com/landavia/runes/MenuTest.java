/*
 * Starts the activity by hand instead of through a rule, so the play counter can be stored in the
 * preferences before onCreate reads it; the @After method closes the activity. It then checks the
 * menu and the link of the rolling rate text.
 */
package com.landavia.runes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Robot robot = new Robot();

	@After
	public void close() {
		robot.close();
	}

	@Test
	public void startRunsTheMenuWhoseRollingLinkOpensWhenTapped() {
		// The sixth start of the free version rolls the rate text first.
		RuntimeEnvironment.getApplication().getSharedPreferences("RunesActivity", Context.MODE_PRIVATE)
				.edit().putInt("play_counter", 5).commit();
		robot.start();
		assertEquals(6, robot.app.play_counter);
		assertTrue(robot.thread() instanceof SplashScreenGameThread);
		assertTrue(robot.thread().isAlive());
		GameView v = robot.app.mGameView;
		// The free build shows all six menu buttons, buy included.
		for (View b : new View[] { v.start, v.difficulty, v.highscore, v.award, v.fight, v.buy })
			assertEquals(View.VISIBLE, b.getVisibility());

		Robot.waitFor("the rate text", () -> robot.thread().getTicks() > 3100);
		// The tap lands 1.5 text heights above the banner's top, on the rolling line, and it opens
		// rategame_uri.
		robot.tap(10, robot.app.settingsButton.getY() - robot.thread().textPaint.getTextSize() * 1.5f);
		Intent opened = shadowOf(robot.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(robot.app.getString(R.string.rategame_uri)), opened.getData());
	}
}
