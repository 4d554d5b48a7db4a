package com.landavia.runes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.appflood.c.e;
import com.google.android.gms.games.Games;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts RunesActivity as a device would (with its surface) and plays it by taps; as a rule it
 * starts the activity before each test and closes it after.
 */
final class Robot extends ExternalResource {
	/** The GameView's size: the 360 x 640 dp xhdpi screen (robolectric.properties) less the banner. */
	static final int W = 720, H = 1180;

	ActivityController<RunesActivity> controller;
	RunesActivity app;

	@Override
	protected void before() {
		start();
	}

	@Override
	protected void after() {
		close();
	}

	void start() {
		RunesActivity.mGameDifficultyLevel = 1;
		RunesActivity.finishedGames = 0;
		Games.RealTimeMultiplayer.sent.clear();
		Games.RealTimeMultiplayer.opponentId = "p_remote";
		Games.Invitations.pending.clear();
		Games.Achievements.totals.clear();
		Games.Achievements.unlocked.clear();
		e.a().c.clear();
		launch();
	}

	/** Starts the activity without resetting the stand-ins first. */
	void launch() {
		controller = Robolectric.buildActivity(RunesActivity.class).setup();
		app = controller.get();
		surface();
	}

	/**
	 * The window's part: every surface callback in the order they were added (the view's own
	 * first), created then changed to the view's laid-out size.
	 */
	void surface() {
		SurfaceHolder holder = app.mGameView.getHolder();
		java.util.List<SurfaceHolder.Callback> callbacks = new java.util.ArrayList<SurfaceHolder.Callback>();
		callbacks.add(app.mGameView);
		for (SurfaceHolder.Callback c : shadowOf(app.mGameView).getFakeSurfaceHolder().getCallbacks())
			if (c != app.mGameView)
				callbacks.add(c);
		for (SurfaceHolder.Callback c : callbacks)
			c.surfaceCreated(holder);
		for (SurfaceHolder.Callback c : callbacks)
			c.surfaceChanged(holder, PixelFormat.RGBA_8888, app.mGameView.getWidth(), app.mGameView.getHeight());
		idle();
	}

	void recreate() {
		controller.recreate();
		app = controller.get();
		surface();
	}

	void close() {
		if (!app.isDestroyed())
			controller.pause().stop().destroy();
	}

	GameThread thread() {
		return app.mGameView.getThread();
	}

	RunesMultiThread game() {
		return (RunesMultiThread) thread();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
		idle();
	}

	void tap(float x, float y) {
		app.mGameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	void tap(Tile t) {
		tap((float) (t.x + t.width / 2), (float) (t.y + t.height / 2));
	}

	/** The running game's board, [column][row]. */
	Tile[][] board() {
		return board(game());
	}

	static Tile[][] board(RunesMultiThread game) {
		Bundle b = game.saveState(new Bundle());
		Tile[][] tiles = new Tile[8][8];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				tiles[i][j] = (Tile) b.getSerializable("tiles" + i + j);
		return tiles;
	}

	/** {i1, j1, i2, j2} of two row-end tiles with the same rune, or null. */
	int[] openPair() {
		Tile[][] t = board();
		java.util.List<int[]> ends = new java.util.ArrayList<int[]>();
		for (int j = 0; j < 8; j++) {
			int first = -1, last = -1;
			for (int i = 0; i < 8; i++)
				if (t[i][j].isVisible()) {
					if (first < 0)
						first = i;
					last = i;
				}
			if (first >= 0)
				ends.add(new int[] { first, j });
			if (last > first)
				ends.add(new int[] { last, j });
		}
		for (int a = 0; a < ends.size(); a++)
			for (int b = a + 1; b < ends.size(); b++)
				if (t[ends.get(a)[0]][ends.get(a)[1]].rune == t[ends.get(b)[0]][ends.get(b)[1]].rune)
					return new int[] { ends.get(a)[0], ends.get(a)[1], ends.get(b)[0], ends.get(b)[1] };
		return null;
	}

	/** Takes one open pair by tapping its two tiles; shuffles first when none is open. */
	void takePair() {
		int[] p = openPair();
		while (p == null) {
			game().shuffle();
			p = openPair();
		}
		Tile[][] t = board();
		tap(t[p[0]][p[1]]);
		tap(t[p[2]][p[3]]);
	}

	/**
	 * Deals a single-player board with a tap and clears it, pair by pair, until the view has shown
	 * the won game (or the interstitial ad that follows it).
	 */
	void playBoard() {
		tap(10, 10);
		waitFor("running game", () -> thread().mMode == GameThread.STATE_RUNNING);
		for (int n = 0; n < 32; n++)
			takePair();
		String win = app.getString(R.string.mode_win);
		waitFor("the end of the game", () -> thread().mMode == GameThread.STATE_INTERSTATIALAD
				|| thread().mMode == GameThread.STATE_WIN && app.mGameView.mStatusText.getText().toString().endsWith(win));
	}
}
