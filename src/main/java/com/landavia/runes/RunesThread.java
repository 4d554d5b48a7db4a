package com.landavia.runes;

import android.view.MotionEvent;

import java.util.Random;

/**
 * Single-player game: the board of RunesMultiThread without a room, dealt from a fresh seed for
 * each game. The shuffle tile, shown when the star lands, shuffles the board when tapped.
 */
public class RunesThread extends RunesMultiThread {

	/** Award of a cleared board, by difficulty level minus one. */
	private static final String[] LEVEL_AWARDS = { "easy", "medi", "hard" };

	public RunesThread(GameView gameView) {
		super(gameView);
		// A restored board shuffles before any deal has seeded the generator.
		random = new Random();
	}

	public RunesThread(GameView gameView, RunesThread oldThread) {
		super(gameView, oldThread);
		// The match's re-entry screen does not fit a game alone: a game that was running comes
		// back paused and any other screen as it was (the ad's screen is already WIN).
		if (mMode == STATE_MULTIGAMEREENTRY)
			setState(oldThread.mMode == STATE_RUNNING ? STATE_PAUSE : oldThread.mMode);
	}

	@Override
	public void setupBeginning() {
		seed = new Random().nextLong();
		super.setupBeginning();
	}

	@Override
	public void actionOnTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && shuffle.isVisible()
				&& event.getX() >= shuffle.x && event.getX() <= shuffle.x + shuffle.width
				&& event.getY() >= shuffle.y && event.getY() <= shuffle.y + shuffle.height) {
			shuffle();
			createShuffledText();
		} else
			super.actionOnTouch(event);
	}

	/**
	 * A cleared board is a single-player win: the level's award, and no challenge award, which is
	 * for beating an opponent.
	 */
	@Override
	public void multiGameFinished() {
		for (Shape s : shapes)
			s.setVisible(false);
		addAward(LEVEL_AWARDS[getDifficultyLevel() - 1]);
		setState(STATE_PREWIN, "");
	}
}
