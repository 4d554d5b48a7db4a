/*
 * Runs the splash screen as a GameThread. It shows a shared background bitmap, keeps a star tile
 * with the challenge count beside the fight button, and plays a list of rolling text messages.
 * setupBeginning builds that list from the free-version flag and the play counter. updatePhysics
 * advances each message by ticks, doDraw draws them after the base drawing, and actionOnTouch
 * passes touches to them. Each instance registers as a background setup listener in its
 * constructor and unregisters in cleanup. Until setupBeginning runs, ads is null and the message
 * loops are skipped.
 */
package com.landavia.runes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game thread for the splashscreen.
 */
public class SplashScreenGameThread extends GameThread implements BackgroundSetupListener {

	// Background constants
	public static Integer GREEN_BACKGROUND = 0;
	
	/**
	 * Static cache keyed by the background constants. It is filled only while empty, so the first
	 * constructor decodes the drawable and every later thread reuses that bitmap.
	 */
	private static HashMap<Integer, Bitmap> backgrounds = new HashMap<Integer, Bitmap>();

	// Rolling ads
	private ArrayList<RollingAd> ads;
	private float adX;
	/**
	 * Last count applied; because it starts at zero, a first call with zero changes nothing.
	 */
	private int numberOfChallenges = 0;
	/**
	 * Static, so the star is shared across thread instances. It holds the tile currently in
	 * shapes, or null when the count is zero.
	 */
	public static Tile fightNum = null;
	/**
	 * Static and only ever raised to the fight button's right edge, so the star keeps the largest
	 * right edge seen so far.
	 */
	private static float starXpos = 0;
	
	// Currently shown background.
	private Integer currentBackground = GREEN_BACKGROUND;

	/**
	 * Acts only when the count changes. Zero removes and drops the star; any other value replaces
	 * it with a new star tile in shapes.
	 */
	public void setNumberOfChallenges(int numberOfChallenges) {
		if (numberOfChallenges != this.numberOfChallenges) {
			this.numberOfChallenges = numberOfChallenges;
			if (numberOfChallenges == 0) {
				if (fightNum != null) {
					fightNum.setVisible(false);
					shapes.remove(fightNum);
					fightNum = null;
				}
			} else {
				// Counts 1 to 9 select ShapeUtil.numbers plus the count, so 3 gives numbers + 3;
				// any count above 9 uses the fixed rune + 18 glyph.
				int tile = ShapeUtil.numbers + numberOfChallenges;
				if (numberOfChallenges > 9) {
					tile = ShapeUtil.rune + 18;
				}
				
				if (starXpos < RunesActivity.fightBtn.getRight()) {
					starXpos = RunesActivity.fightBtn.getRight();
				}
				
				// The old star is removed before its replacement is added, so a changed count
				// leaves one star in shapes rather than two.
				shapes.remove(fightNum);
				// Square side is two-thirds of the button height, so a 90 px button gives a 60 by
				// 60 star aligned with the button's top.
				fightNum = new Tile(starXpos, RunesActivity.fightBtn.getTop(),
						(int) (RunesActivity.fightBtn.getHeight()/1.5), 
						(int) (RunesActivity.fightBtn.getHeight()/1.5),
						ShapeUtil.star, tile);
					
				shapes.add(fightNum);
			}
		}
	}

	public SplashScreenGameThread(GameView view) {
		super(view);
		if (backgrounds.size() == 0) {
			backgrounds.put(GREEN_BACKGROUND, BitmapFactory.decodeResource(
					view.getContext().getResources(), R.drawable.jellinge));
		}
		// The bitmap stays unscaled until onBackgroundSetup or setBackground scales it to the
		// canvas.
		mBackgroundImage = backgrounds.get(GREEN_BACKGROUND);
		mGameView.addBackgroundSetupListener(this);
	}

	public SplashScreenGameThread(GameView view, SplashScreenGameThread oldThread) {
		// Loads and registers exactly as the first constructor, but hands the previous thread to
		// the base class.
		super(view, oldThread);
		if (backgrounds.size() == 0) {
			backgrounds.put(GREEN_BACKGROUND, BitmapFactory.decodeResource(
					view.getContext().getResources(), R.drawable.jellinge));
		}
		mBackgroundImage = backgrounds.get(GREEN_BACKGROUND);
		mGameView.addBackgroundSetupListener(this);
	}

	@Override
	protected void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		if (canvas != null) {
			// Leave the pause state right away on the splash screen
			if (mMode == STATE_PAUSE) {			
				setState(STATE_READY);
			}
			if (ads != null)
			for (RollingAd ad : ads) {
                ad.draw(canvas);
            }
		}
	}

	@Override
	public float getHighscore() {
		// The splash screen keeps no score.
		return 0;
	}

	@Override
	protected String getWinString() {
		return "";
	}
	
	@Override
	protected void updatePhysics() {
		super.updatePhysics();
		if (ads != null)
		for (RollingAd ad : ads) {
            ad.update(ticks);
        }
	}
	
	/**
	 * Remove thread from view and deallocate final resources.
	 */
	public void cleanup() {
		// Unregistering before base cleanup stops the view from calling onBackgroundSetup on a
		// finished thread.
		mGameView.removeBackgroundSetupListener(this);
		super.cleanup();
	}
	
	public void setupBeginning() {
		int offset = 3000;
		int duration = 8000;
		// RollingAd gets the app, text paint and canvas width before any message is built.
		RollingAd.init(mGameView.mApp, textPaint, mCanvasWidth);
		ads = new ArrayList<RollingAd>();
		// Messages run one and a half text heights above the settings button.
		float yPos = mGameView.mApp.settingsButton.getY()
		- (textPaint.getTextSize() * 1.5f);
		// Free plays 1 and 2 queue ad0 with timings 3000 and 8000, then shorthelp with 8500 and
		// 15000.
		if (RunesActivity.isFreeVersion() && (mGameView.mApp.play_counter == 1 || mGameView.mApp.play_counter == 2)) {
			ads.add(new RollingAd(
					mGameView.mApp.getString(R.string.ad0),
					null, offset, duration, yPos, true));
			ads.add(new RollingAd(
					mGameView.mApp.getString(R.string.shorthelp),
					null, duration + 500, duration + 7000, yPos, true));
		} else {
			// Play 20 matches here, so it gets ad1 and never reaches the ad2 branch below.
			if (RunesActivity.isFreeVersion() && (mGameView.mApp.play_counter == 3 || mGameView.mApp.play_counter == 4 || mGameView.mApp.play_counter == 5 || mGameView.mApp.play_counter == 10 || mGameView.mApp.play_counter == 20 || mGameView.mApp.play_counter == 100)) {
				ads.add(new RollingAd(
						mGameView.mApp.getString(R.string.ad1),
						null, offset, duration + 2000, yPos, true));
			} else {
				// Other free plays under 20 get the rate message with an intent that opens
				// rategame_uri; 20 and above get ad2. The paid version adds nothing in this block.
				if (RunesActivity.isFreeVersion() && mGameView.mApp.play_counter < 20) {
					Intent rateIntent = new Intent(Intent.ACTION_VIEW);
					rateIntent.setData(Uri.parse(mGameView.mApp
							.getApplicationContext().getString(
									R.string.rategame_uri)));
					ads.add(new RollingAd(
							mGameView.mApp.getString(R.string.rategame),
							rateIntent, offset, duration + 2000, yPos));
				} else  if (RunesActivity.isFreeVersion() && mGameView.mApp.play_counter >= 20) {
					ads.add(new RollingAd(
							mGameView.mApp.getString(R.string.ad2),
							null, offset, duration + 2000, yPos, true));
				}
			}
		}
		// After the third play, alternate between these two ads on every other play
		offset = 11000;
		duration = 7000;
		
		// This message is added on top of the earlier one, with timings 11000 and 18000: play 4
		// gets ad1 and the like message, play 7 gets the rate message and wantnoads.
		if (RunesActivity.isFreeVersion() && mGameView.mApp.play_counter > 3) {
			if (mGameView.mApp.play_counter % 2 == 0) {
				Intent likeIntent = new Intent(Intent.ACTION_VIEW);
				likeIntent.setData(Uri.parse(mGameView.mApp
						.getApplicationContext().getString(
								R.string.likegame_uri)));
				ads.add(new RollingAd(
						mGameView.mApp.getString(R.string.likegame),
						likeIntent, offset, offset + duration, yPos));	
			} else {
				ads.add(new RollingAd(
						mGameView.mApp.getString(R.string.wantnoads),
						null, offset, offset + duration, yPos));
			}
		}
	}
	
	/*
	 * Scales the chosen background to the canvas size and remembers it.
	 */
	public void setBackground(Integer background) {
		Bitmap image = backgrounds.get(background);
		// Unknown keys are ignored, so the image and currentBackground stay unchanged.
		if (image != null) {
			mBackgroundImage = Bitmap.createScaledBitmap(image, mCanvasWidth,
					mCanvasHeight, true);
			currentBackground = background;
		}
	}
	
	public Integer getBackground() {
		return currentBackground;
	}

	@Override
	public void onBackgroundSetup() {
        // Scales again from the cached original, so repeated setups never rescale an already
        // scaled copy.
        Bitmap image = backgrounds.get(getBackground());
		mBackgroundImage = Bitmap.createScaledBitmap(image, mCanvasWidth,
				mCanvasHeight, true);
	}

	@Override
	public void actionOnTouch(MotionEvent e) {
		// Handle touch for rolling ads
		if (ads != null)
		for (RollingAd ad : ads) {
            // Each message receives the event together with the current ticks.
            ad.doClick(e, ticks);
        }
	}

}
