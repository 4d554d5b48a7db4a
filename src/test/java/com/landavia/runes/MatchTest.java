/*
 * Plays two-player matches against a scripted opponent in Games.RealTimeMultiplayer. Its
 * opponentId decides the roles: the smaller participant id counts down and picks the seed. deliver
 * hands the activity a message from the opponent's side, and sent records what the app sends.
 * Boards are checked against a RunesMultiThread dealt off-screen from the same seed and level. The
 * tests cover both roles, mirrored shuffles, a loss, a rematch, the opponent leaving, a surface
 * that comes back, recreation during the ad and pending invitations.
 */
package com.landavia.runes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The test plays the opponent through the Google Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private final RealTimeMultiplayer room = Games.RealTimeMultiplayer;
	@Rule
	public final Robot robot = new Robot();

	/**
	 * The fight button creates the room. After idling, onRoomConnected has run startMatch, so a
	 * multiplayer game waits in READY.
	 */
	private RunesMultiThread fight() {
		robot.app.mGameView.fight.performClick();
		Robot.idle();
		RunesMultiThread match = robot.game();
		assertTrue(match.multiplayer);
		assertEquals(GameThread.STATE_READY, match.mMode);
		return match;
	}

	/** A match that the opponent counts down, dealt from seed 42 at level 1, running. */
	private RunesMultiThread countedDownMatch() {
		// "p_a" makes this side the one that waits: the test with "p_z" shows that id makes this
		// side the server.
		room.opponentId = "p_a";
		RunesMultiThread match = fight();
		// A countdown of 300 carrying seed 42; the waiting side takes both the count and the seed
		// from it.
		room.deliver(Utils.CountdownToByteArray(300, 42L));
		Robot.waitFor("the start", () -> match.mMode == GameThread.STATE_RUNNING);
		return match;
	}

	/** The board that another device deals from the same seed at the same level. */
	private RunesMultiThread dealt(long seed, int level) {
		// The copy shares the view, but it is dealt by setupBeginning at Robot's surface size and
		// never started, so only its tiles matter.
		RunesMultiThread other = new RunesMultiThread(robot.app.mGameView);
		other.seed = seed;
		other.setDifficulty(level);
		other.setSurfaceSize(Robot.W, Robot.H);
		other.setupBeginning();
		return other;
	}

	private static void assertSameBoard(RunesMultiThread expected, RunesMultiThread actual) {
		// Both boards are read through saveState, and only the rune at each of the 8 x 8 places is
		// compared.
		Tile[][] e = Robot.board(expected), a = Robot.board(actual);
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				assertEquals(e[i][j].rune, a[i][j].rune);
	}

	/** The opponent takes an open pair, shuffling its board first (and telling so) when none is. */
	private void opponentTakesAPair(int score) {
		// The pair is read from this device's board: both devices deal from the same seed and
		// apply the same shuffles, so the boards stay equal.
		int[] p = robot.openPair();
		while (p == null) {
			room.deliver(Utils.ShuffleToByteArray());
			p = robot.openPair();
		}
		room.deliver(Utils.PositionsToByteArray(p[0], p[1], p[2], p[3], score));
	}

	private List<String> shownTexts(RunesMultiThread match) {
		final List<String> texts = new ArrayList<String>();
		// This Canvas only collects the strings that one doDraw passes to drawText.
		match.doDraw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void aWholeMatchAsTheSideThatCountsDown() {
		room.opponentId = "p_z";
		// With "p_z" as the opponent's id, onRoomConnected makes this side the server, and
		// startMatch draws a fresh random seed.
		RunesMultiThread match = fight();
		assertTrue(RunesActivity.mServer);
		Robot.waitFor("the countdown", () -> !room.sent.isEmpty());
		byte[] countdown = room.sent.get(0);
		assertEquals('c', countdown[0]);
		long seed = Utils.getCountdownSeed(countdown);
		assertEquals(match.seed.longValue(), seed);
		// The opponent's 's' reply sets the server's level to 2, and the server deals at that
		// level.
		room.deliver(Utils.Seed(2));
		Robot.waitFor("the start", () -> match.mMode == GameThread.STATE_RUNNING);
		assertSameBoard(dealt(seed, 2), match);

		// Taking a pair sends a 'p' message holding both tile positions and the rounded score.
		int[] p = robot.openPair();
		int before = room.sent.size();
		robot.takePair();
		byte[] mine = room.sent.get(before);
		assertEquals('p', mine[0]);
		assertEquals(p[0], Utils.getI1position(mine));
		assertEquals(p[3], Utils.getJ2position(mine));
		assertEquals(Math.round(match.getScore()), Utils.getScoreposition(mine));

		// Odd n lets the opponent take a pair (scored n) and even n lets this side take one, until
		// numTilesTaken reaches 32.
		for (int n = 1; match.numTilesTaken < 32; n++) {
			if (n % 2 == 0)
				robot.takePair();
			else
				opponentTakesAPair(n);
		}
		Robot.waitFor("the result", () -> match.mMode == GameThread.STATE_WIN);
		// The shown margin is this side's score minus oppScore, rounded; a win also unlocks
		// firstChallenge.
		int margin = Math.round(match.getScore() - match.oppScore);
		assertTrue(shownTexts(match).contains("You won by " + margin));
		assertTrue(Games.Achievements.unlocked.contains(AchievementManager.firstChallenge));
	}

	@Test
	public void theOtherSideFollowsTheCountdownShufflesLeavesAndRematches() {
		room.opponentId = "p_a";
		RunesMultiThread match = fight();
		assertFalse(RunesActivity.mServer);
		// Until the countdown arrives, the waiting side has no seed.
		assertNull(match.seed);
		room.deliver(Utils.CountdownToByteArray(300, 42L));
		Robot.waitFor("the start", () -> match.mMode == GameThread.STATE_RUNNING);
		// On the countdown, the waiting side sends 's' with its own level, 1, so that the server
		// can deal at that level.
		assertTrue(room.sent.stream().anyMatch(m -> m[0] == 's' && Utils.getLevel(m) == 1));
		RunesMultiThread other = dealt(42L, 1);
		assertSameBoard(other, match);
		// The opponent's shuffle reshuffles this board, and shuffling the copy once more keeps the
		// two boards equal.
		room.deliver(Utils.ShuffleToByteArray());
		other.shuffle();
		assertSameBoard(other, match);
		other.cleanup();

		// The opponent takes 32 pairs, the last scored 100 * 32 = 3200, while this side takes
		// none, hence "You lost by 3200".
		for (int n = 1; match.numTilesTaken < 32; n++)
			opponentTakesAPair(100 * n);
		Robot.waitFor("the result", () -> match.mMode == GameThread.STATE_WIN);
		assertTrue(shownTexts(match).contains("You lost by 3200"));
		assertTrue(Games.Achievements.unlocked.isEmpty());

		String roomId = robot.app.mRoomId;
		// A tap on the result screen is a rematch: a new multiplayer game in READY, in the same
		// room.
		robot.tap(10, 10);
		RunesMultiThread rematch = robot.game();
		assertTrue(rematch != match && rematch.multiplayer);
		assertEquals(GameThread.STATE_READY, rematch.mMode);
		assertEquals(roomId, robot.app.mRoomId);

		// 'z' only marks oppLeftRoom. The back key then sends this side's own 'z', leaves the
		// room, clears the room and opponent, and returns to the menu.
		room.deliver(Utils.PanicToByteArray());
		assertTrue(rematch.oppLeftRoom);
		robot.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals('z', room.sent.get(room.sent.size() - 1)[0]);
		assertTrue(robot.thread() instanceof SplashScreenGameThread);
		assertNull(robot.app.mRoomId);
		assertNull(robot.app.mOpponent);
	}

	@Test
	public void theOpponentsShufflesDropTheSelectionAndStayInStepWhenTheSurfaceComesBack() {
		RunesMultiThread match = countedDownMatch();
		RunesMultiThread other = dealt(42L, 1);
		Tile picked = robot.board()[0][0];
		robot.tap(picked);
		assertTrue(picked.selected);
		// Shuffled until a twin of the picked tile is at a row's end: a tap on it only selects it.
		Tile twin = null;
		while (twin == null) {
			room.deliver(Utils.ShuffleToByteArray());
			other.shuffle();
			for (Tile[] column : new Tile[][] { robot.board()[0], robot.board()[7] })
				for (Tile t : column)
					if (t != picked && t.rune == picked.rune)
						twin = t;
		}
		// The tap selects the twin and takes no pair: no 'p' is sent, because the shuffles did not
		// keep picked selected.
		robot.tap(twin);
		assertTrue(twin.selected && twin.isVisible() && picked.isVisible());
		assertFalse(room.sent.stream().anyMatch(m -> m[0] == 'p'));

		// Destroying and recreating the surface gives the view a new thread, and the new thread
		// still follows the opponent's shuffles in step with the copy.
		robot.app.mGameView.surfaceDestroyed(robot.app.mGameView.getHolder());
		robot.surface();
		RunesMultiThread back = robot.game();
		assertTrue(back != match);
		room.deliver(Utils.ShuffleToByteArray());
		other.shuffle();
		assertSameBoard(other, back);
		other.cleanup();
	}

	@Test
	public void aMatchRecreatedDuringTheAdComesBackOnItsResult() {
		// The opponent scores 1 to 32, so this side loses by 32; the result must come back
		// unchanged after recreation.
		RunesMultiThread match = countedDownMatch();
		for (int n = 1; match.numTilesTaken < 32; n++)
			opponentTakesAPair(n);
		Robot.waitFor("the result", () -> match.mMode == GameThread.STATE_WIN);
		// With the count one short of GAMES_PER_INTERSTITIAL, this call puts the match into the ad
		// state.
		RunesActivity.finishedGames = RunesActivity.GAMES_PER_INTERSTITIAL - 1;
		RunesActivity.checkInterstitialAdd(robot.app);
		assertEquals(GameThread.STATE_INTERSTATIALAD, match.mMode);
		// Recreating saves the game to the Bundle, and the restored match comes back on WIN, not
		// on the ad, with its result text.
		robot.recreate();
		assertEquals(GameThread.STATE_WIN, robot.thread().mMode);
		assertTrue(shownTexts(robot.game()).contains("You lost by 32"));
	}

	@Test
	public void aChallengePendingAtTheStartIsShownAndAcceptedByTheFightButton() {
		// The Robot's activity is closed so the invitation is already pending when the new
		// activity starts.
		robot.close();
		Participant friend = new Participant("p_friend", "Friend");
		Games.Invitations.pending.add(new Invitation("inv1", friend));
		robot.launch();
		Tile star = SplashScreenGameThread.fightNum;
		// One pending challenge makes the star's rune ShapeUtil.numbers + 1; two make it numbers +
		// 2.
		assertEquals(ShapeUtil.numbers + 1, star.rune);
		assertTrue(robot.thread().shapes.contains(star));
		// Right of the fight button, in the GameView's coordinates.
		int[] view = new int[2], button = new int[2];
		robot.app.mGameView.getLocationInWindow(view);
		robot.app.mGameView.fight.getLocationInWindow(button);
		assertTrue(star.width > 0 && star.height > 0);
		assertTrue(star.x >= button[0] - view[0] + robot.app.mGameView.fight.getWidth());
		assertEquals(button[1] - view[1], star.y, 0);
		// A second challenge replaces the star by one with "2".
		Games.Invitations.pending.add(new Invitation("inv2", new Participant("p_other", "Other")));
		// Dispatching a global layout runs updateChallenges again, so the menu's star is replaced
		// by one built for the new count.
		robot.app.mGameView.fight.getViewTreeObserver().dispatchOnGlobalLayout();
		assertFalse(robot.thread().shapes.contains(star));
		assertEquals(ShapeUtil.numbers + 2, SplashScreenGameThread.fightNum.rune);
		assertTrue(robot.thread().shapes.contains(SplashScreenGameThread.fightNum));
		// With the second invitation removed, the fight button accepts the first one, so the
		// opponent is friend and nothing stays pending.
		Games.Invitations.pending.remove(1);
		fight();
		assertSame(friend, robot.app.mOpponent);
		assertTrue(Games.Invitations.pending.isEmpty());
	}
}
