/*
 * Robolectric tests of the single-player game, driven through the Robot rule by button clicks,
 * screen taps and waits on the game thread's mode. Most begin with deal(), then check tile
 * selection, the shuffle tile, score digits, pausing, the back key, and how a game survives losing
 * its surface or its activity.
 */
package com.landavia.runes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
	@Rule
	public final Robot robot = new Robot();

	/**
	 * Start leaves the game ready; the tap at (10, 10) sets it running, so the wait must come
	 * after it.
	 */
	private void deal() {
		robot.app.mGameView.start.performClick();
		Robot.idle();
		robot.tap(10, 10);
		Robot.waitFor("running game", () -> robot.thread().mMode == GameThread.STATE_RUNNING);
	}

	@Test
	public void aBoardPlayedToTheEndIsWonAndItsScoreKept() throws Exception {
		// One click lifts the difficulty from 1 to 2, the level in the high-score file name and
		// toast below.
		robot.app.mGameView.difficulty.performClick();
		robot.app.mGameView.start.performClick();
		Robot.idle();
		assertTrue(robot.thread() instanceof RunesThread);
		assertEquals(GameThread.STATE_READY, robot.thread().mMode);
		assertEquals(robot.app.getString(R.string.mode_ready), robot.app.mGameView.mStatusText.getText().toString());
		assertEquals(View.INVISIBLE, robot.app.mGameView.start.getVisibility());

		robot.playBoard();
		GameThread won = robot.thread();
		assertEquals(2, (int) robot.game().getDifficultyLevel());
		int score = Math.round(won.getScore());
		// The board's 64 tiles make 32 pairs, and the test demands at least 50 points for each.
		assertTrue(score >= 32 * 50);
		assertEquals(Integer.toString(score), ((TextView) robot.app.findViewById(R.id.score)).getText().toString());
		assertTrue(robot.app.mGameView.mStatusText.getText().toString().endsWith(robot.app.getString(R.string.mode_win)));
		// The file holds the exact float score, while the screen shows it rounded.
		try (ObjectInputStream in = new ObjectInputStream(robot.app.openFileInput("highscore2false"))) {
			assertEquals(won.getScore(), in.readFloat(), 0);
		}

		// After the win, a tap near the bottom-right corner returns to the splash screen and shows
		// the start button again.
		robot.tap(Robot.W - 10, Robot.H - 10);
		assertTrue(robot.thread() instanceof SplashScreenGameThread);
		assertEquals(View.VISIBLE, robot.app.mGameView.start.getVisibility());
		robot.app.mGameView.highscore.performClick();
		assertEquals(robot.app.getString(R.string.highscore, 2, score), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void difficultyCyclesThroughTheThreeLevels() {
		// Clicks cycle 1 to 2, 3 and back to 1, the button's bitmap following levelbtns[level -
		// 1]; with no game played, level 1's high score reads 0.
		for (int level : new int[] { 2, 3, 1 }) {
			robot.app.mGameView.difficulty.performClick();
			assertEquals(level, RunesActivity.mGameDifficultyLevel);
			assertSame(GameView.levelbtns[level - 1],
					((BitmapDrawable) robot.app.mGameView.difficulty.getBackground()).getBitmap());
		}
		robot.app.mGameView.highscore.performClick();
		assertEquals(robot.app.getString(R.string.highscore, 1, 0), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsPickOnlyARowsEndsAndOneTileIsNoPair() {
		deal();
		Tile[][] t = robot.board();
		// Find a row whose two end tiles differ, so selecting both cannot make a pair; t[0][j] is
		// its left end and t[7][j] its right.
		int j = 0;
		while (t[0][j].rune == t[7][j].rune)
			j++;
		// A middle tile is not selectable: no tile of the row becomes selected.
		robot.tap(t[3][j]);
		for (int i = 0; i < 8; i++)
			assertFalse(t[i][j].selected);
		robot.tap(1, (float) (t[0][j].y + 5));
		assertTrue(t[0][j].selected);
		// Tapping the selected tile again keeps it selected and on the board, scoring nothing.
		robot.tap(t[0][j]);
		assertTrue(t[0][j].selected);
		assertTrue(t[0][j].isVisible());
		assertEquals(0, robot.thread().getScore(), 0);
		// Picking the other end, with a different rune, moves the selection there instead of
		// matching.
		robot.tap(Robot.W - 1, (float) (t[7][j].y + 5));
		assertFalse(t[0][j].selected);
		assertTrue(t[7][j].selected);
	}

	@Test
	public void theShuffleTileMovesOnlyVisibleTiles() {
		deal();
		robot.takePair();
		RunesThread game = (RunesThread) robot.thread();
		// The shuffle tile is tapped only once it is visible, so the test waits for it after
		// taking a pair.
		Robot.waitFor("the star to land", () -> game.shuffle.isVisible());
		Tile[][] before = robot.board();
		float[][] x = new float[8][8], y = new float[8][8];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				x[i][j] = before[i][j].x;
				y[i][j] = before[i][j].y;
			}
		robot.tap((float) (game.shuffle.x + 5), (float) (game.shuffle.y + 5));
		Tile[][] after = robot.board();
		int moved = 0;
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				// Empty slots keep their very tile and visible slots get visible tiles; every
				// slot's x and y stay put, so a moved tile takes its slot's coordinates.
				if (!before[i][j].isVisible())
					assertSame(before[i][j], after[i][j]);
				else
					assertTrue(after[i][j].isVisible());
				if (after[i][j] != before[i][j])
					moved++;
				assertEquals(x[i][j], after[i][j].x, 0);
				assertEquals(y[i][j], after[i][j].y, 0);
			}
		assertTrue(moved > 0);
	}

	@Test
	public void scoreTilesShowTheScoresDigits() {
		deal();
		// Each ScoreTile holds one digit as ShapeUtil.numbers plus the digit: 1234 gives +1, +2,
		// +3, +4.
		robot.game().addScore(1234);
		for (int k = 0; k < 4; k++)
			assertEquals(ShapeUtil.numbers + k + 1, robot.game().ScoreTiles[k].rune);
		// Adding -1227 leaves 7, so the tens tile shows 0 and the units tile 7.
		robot.game().addScore(-1234 + 7);
		assertEquals(ShapeUtil.numbers, robot.game().ScoreTiles[2].rune);
		assertEquals(ShapeUtil.numbers + 7, robot.game().ScoreTiles[3].rune);
	}

	@Test
	public void focusLossPausesAndBackLeavesTheGameThenTheApp() {
		deal();
		// Losing focus pauses the game with the pause text and tile; a tap at (10, 10) resumes it.
		robot.app.mGameView.onWindowFocusChanged(false);
		Robot.idle();
		assertEquals(GameThread.STATE_PAUSE, robot.thread().mMode);
		assertEquals(robot.app.getString(R.string.mode_pause), robot.app.mGameView.mStatusText.getText().toString());
		assertTrue(GameThread.pauseTile.isVisible());
		robot.tap(10, 10);
		assertEquals(GameThread.STATE_RUNNING, robot.thread().mMode);

		GameThread game = robot.thread();
		assertEquals(View.INVISIBLE, robot.app.settingsButton.getVisibility());
		// The settings button hides while playing; the first back ends the game thread and starts
		// the splash thread with the app still open, the second back finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(robot.app.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		Robot.idle();
		assertEquals(View.VISIBLE, robot.app.settingsButton.getVisibility());
		assertTrue(robot.thread() instanceof SplashScreenGameThread);
		assertTrue(robot.thread().isAlive());
		assertFalse(game.isAlive());
		assertEquals(View.VISIBLE, robot.app.mGameView.start.getVisibility());
		assertFalse(robot.app.isFinishing());
		robot.app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(robot.app.isFinishing());
	}

	@Test
	public void aGameWhoseSurfaceCameBackGoesOnPausedOnTheSameBoard() {
		deal();
		robot.takePair();
		GameThread before = robot.thread();
		Tile[][] board = robot.board();
		// Losing the surface stops the thread; when it returns, a new RunesThread starts paused
		// yet holds the very same Tile objects.
		robot.app.mGameView.surfaceDestroyed(robot.app.mGameView.getHolder());
		assertFalse(before.isAlive());
		robot.surface();
		assertTrue(robot.thread() instanceof RunesThread && robot.thread() != before);
		assertEquals(GameThread.STATE_PAUSE, robot.thread().mMode);
		assertEquals(View.INVISIBLE, robot.app.mGameView.start.getVisibility());
		assertSame(board[4][4], robot.board()[4][4]);
		robot.tap(10, 10);
		assertEquals(GameThread.STATE_RUNNING, robot.thread().mMode);
	}

	@Test
	public void aRecreatedActivityBringsTheGameBackPaused() {
		deal();
		robot.takePair();
		Tile[][] before = robot.board();
		float score = robot.thread().getScore();
		// After recreation the game comes back paused with its score and, slot by slot, the same
		// runes and visibility; play_counter is 1.
		robot.recreate();
		assertEquals(1, robot.app.play_counter);
		assertTrue(robot.thread() instanceof RunesThread);
		assertEquals(GameThread.STATE_PAUSE, robot.thread().mMode);
		assertEquals(View.INVISIBLE, robot.app.mGameView.start.getVisibility());
		assertEquals(View.VISIBLE, robot.app.settingsButton.getVisibility());
		assertEquals(score, robot.thread().getScore(), 0);
		Tile[][] after = robot.board();
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				assertEquals(before[i][j].rune, after[i][j].rune);
				assertEquals(before[i][j].isVisible(), after[i][j].isVisible());
			}
		robot.tap(10, 10);
		assertEquals(GameThread.STATE_RUNNING, robot.thread().mMode);
	}
}
