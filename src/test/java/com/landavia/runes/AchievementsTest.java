/*
 * Checks how finished games and award messages reach the Games achievement totals through a
 * running RunesActivity, which the Robot rule starts fresh before each test and closes after. One
 * test clears an easy board and then re-enters its result screen to show nothing counts twice, one
 * sends an award while signed out, and one checks the award button in both connection states.
 */
package com.landavia.runes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Rule
	public final Robot robot = new Robot();

	@Test
	public void aFinishedGameRaisesTheLevelAndTileAchievements() {
		// The start button opens a single-player READY screen; playBoard deals with a tap and
		// takes all 32 pairs.
		robot.app.mGameView.start.performClick();
		robot.playBoard();
		for (String id : AchievementManager.easy)
			assertEquals(1, (int) Games.Achievements.totals.get(id));
		// 32 pairs of 2 tiles each is 64 tiles, so every tile id's total is 64 after one cleared
		// board.
		for (String id : AchievementManager.tile)
			assertEquals(64, (int) Games.Achievements.totals.get(id));
		// Only the chosen level's ids are counted: level 1 is easy, so the medi ids have no total
		// at all.
		for (String id : AchievementManager.medi)
			assertNull(Games.Achievements.totals.get(id));
		assertTrue(Games.Achievements.unlocked.isEmpty());

		// The result screen entered again after a focus loss is the same game: nothing more counts.
		robot.app.mGameView.onWindowFocusChanged(false);
		Robot.idle();
		assertEquals(GameThread.STATE_WIN, robot.thread().mMode);
		for (String id : AchievementManager.tile)
			assertEquals(64, (int) Games.Achievements.totals.get(id));
		for (String id : AchievementManager.easy)
			assertEquals(1, (int) Games.Achievements.totals.get(id));

		// A tap on the result screen deals a new game, which runs from a score of 0.
		robot.tap(10, 10);
		assertEquals(GameThread.STATE_RUNNING, robot.thread().mMode);
		assertEquals(0, robot.thread().getScore(), 0);
	}

	@Test
	public void anAwardWhileSignedOutIsReportedAsNotCounted() {
		RunesActivity.mGoogleApiClient.disconnect();
		// The award reaches the view's handler directly, as a message whose Bundle holds "award",
		// without a game being played.
		Message msg = robot.app.mGameView.getmHandler().obtainMessage();
		Bundle b = new Bundle();
		b.putString("award", "hard");
		msg.setData(b);
		msg.sendToTarget();
		Robot.idle();
		assertEquals("Achievements disabled, so game not counted", ShadowToast.getTextOfLatestToast());
		assertTrue(Games.Achievements.totals.isEmpty());
	}

	@Test
	public void theAwardButtonOpensTheAchievementsOrSignsIn() {
		// The Robot connects the client on start, so the first click opens the achievements screen
		// for a result.
		robot.app.mGameView.award.performClick();
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS,
				shadowOf(robot.app).getNextStartedActivityForResult().intent.getAction());

		RunesActivity.mGoogleApiClient.disconnect();
		// Signed out, the click only reconnects: no activity is started, and the client is
		// connected afterwards.
		robot.app.mGameView.award.performClick();
		assertNull(shadowOf(robot.app).getNextStartedActivityForResult());
		assertTrue(RunesActivity.mGoogleApiClient.isConnected());
	}
}
