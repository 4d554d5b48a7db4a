/*
 * Runs the game loop on its own thread: run() repeatedly locks the surface canvas, advances
 * physics in running, pre-win and ready modes, draws, and posts the canvas. mSurfaceHolder is the
 * lock shared by the loop, touch, sensor, pause and state changes. setState switches the mode,
 * shows or hides the static message tiles and sends a Bundle to the view's Handler with text,
 * visibility, ad and score data. In multiplayer ready mode a countdown runs: the server side sends
 * countdown and seed messages, the other side counts time since the last value it received, and
 * either side calls doStart once the countdown is done and the seed is ready. Subclasses supply
 * setup, touch actions, the highscore and the win text.
 */
package com.landavia.runes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Random;

/**
 * Thread to control the game loop.
 */
public abstract class GameThread extends Thread implements
		BackgroundSetupListener{
	/**
	 * mMode holds one of these values; the numbers do not follow play order (LOSE is 1, PREWIN is
	 * 6), so modes are only ever compared for equality.
	 */
	public static final int STATE_PAUSE = 2;
	public static final int STATE_READY = 3;
	public static final int STATE_RUNNING = 4;
	public static final int STATE_WIN = 5;
	public static final int STATE_LOSE = 1;
	public static final int STATE_MULTIGAMEREENTRY = 7;
	public static final int STATE_INTERSTATIALAD = 8;
	public static final int STATE_PREWIN = 6;

	/**
	 * Text sizes are set in setSurfaceSize from the canvas height, e.g. a height of 1080 gives 54
	 * px here and 36 px for the small paint.
	 */
	Paint textPaint = new Paint();
	Paint textPaintSmall = new Paint();

	public SurfaceHolder mSurfaceHolder;
	protected Handler mHandler;
	protected Context mContext;
	public GameView mGameView;

	/**
	 * Static tiles shared by every thread instance; setMessageTiles null-checks each one, so any
	 * of them may be unset.
	 */
	public static Tile pauseTile = null;
	public static Tile readyTile = null;
	public static Tile startTile = null;

	/** Screen size for game specific calculations */
	public static int screenSize = 1;

	/** Show background image */
	public static boolean showBackground = true;

	/**
	 * One-shot flag: the next orientation event records its angles as baseX and baseY and then
	 * clears it.
	 */
	private boolean calibrate = false;

	/** Calibration X and Y setting */
	private static float baseX = 0;
	private static float baseY = 0;

	/** Play time */
	protected float ticks = 0;

	/** Game mode */
	protected int mMode = STATE_LOSE;
	/** Flag to control the main loop */
	public boolean mRun = false;
	/** Indicate if this game has been started locally */
	private boolean mSelfStarter = false;
	/**
	 * Indicate wheter this game is a singelplayer or multiplayer game.
	 */
	public boolean multiplayer = false;
	
	/**
	 * oppLeftRoom is set when sending a multiplayer message throws, and doDraw then shows the
	 * opponent-left text.
	 */
	public boolean multiGameFinished = false;
	public boolean oppLeftRoom = false;
	
	/** Screen width */
	protected int mCanvasWidth = 1;
	/** Screen height */
	protected int mCanvasHeight = 1;

	public abstract void setupBeginning();

	public Canvas canvasRun;

	protected long mLastTime = 0;

	/**
	 * The live shapes updated and drawn each frame; the copy constructor shares this list object
	 * with the old thread, and restoreState replaces it with the deserialized list.
	 */
	ArrayList<Shape> shapes = new ArrayList<Shape>();

	/**
	 * Removed shapes are kept here until the next setState clears the list.
	 */
	ArrayList<Shape> gcCheatShapes = new ArrayList<Shape>();

	/**
	 * removeShape only queues; the next doDraw takes these out of shapes before drawing, keeping
	 * changes to shapes out of the loops that iterate it.
	 */
	ArrayList<Shape> removeList = new ArrayList<Shape>();
	protected Bitmap mBackgroundImage;
	private float score = 0;
	private boolean runningGame = false;
	/**
	 * Saved, restored and copied here along with timeLeft and gain.
	 */
	protected float maxTimeLeft = 20000;
	protected float timeLeft = maxTimeLeft;
	protected float gain = 2000;
	/**
	 * seedReady gates the start of a multiplayer game; the server sends seed together with each
	 * countdown message.
	 */
	public Long seed = null;
	public boolean seedReady = false;
	String mToast = null;

	private ArrayList<BackgroundDrawListener> mBackgroundDrawListeners = new ArrayList<BackgroundDrawListener>();

	Tile countdownTile = null;

	/**
	 * Starts at 9499 ms and is reset to this value when the server's countdown ends before the
	 * seed is ready.
	 */
	public int countdown = (int) (1000 * 9.5 - 1);

	/**
	 * 99999 is above any countdown, so the first frame always sends; afterwards a message goes out
	 * only once countdown has fallen more than 100 ms below the last value sent.
	 */
	int lastStartSent = 99999;
	
	/**
	 * Milliseconds counted on the non-server side since setCountdown last stored a received value.
	 */
	public int ticksSinceLastCountdownRecieved = 0;

	/**
	 * Decodes the background from resources and registers for background setup, so
	 * onBackgroundSetup can clear the shapes.
	 */
	public GameThread(GameView gameView) {
		System.gc();
		this.mGameView = gameView;
		this.mSurfaceHolder = gameView.getHolder();
		this.mHandler = gameView.getmHandler();
		this.mContext = gameView.getContext();
		this.mBackgroundImage = BitmapFactory.decodeResource(mGameView
				.getContext().getResources(), R.drawable.jellinge);
		mGameView.addBackgroundSetupListener(this);
	}
	
	/**
	 * Takes over an earlier thread's state; lists and the background bitmap are shared by
	 * reference. countdown, seed, seedReady and oppLeftRoom are not copied and start from their
	 * defaults.
	 */
	public GameThread(GameView gameView, GameThread oldThread) {
		System.gc();
		this.mGameView = gameView;
		this.mSurfaceHolder = gameView.getHolder();
		this.mHandler = gameView.getmHandler();
		this.mContext = gameView.getContext();

		mGameView.addBackgroundSetupListener(this);

		calibrate = oldThread.calibrate;
		ticks = oldThread.ticks;
		mMode = oldThread.mMode;
		mRun = oldThread.mRun;
		mSelfStarter = oldThread.mSelfStarter;

		mCanvasWidth = oldThread.mCanvasWidth;
		mCanvasHeight = oldThread.mCanvasHeight;

		canvasRun = oldThread.canvasRun;

		mLastTime = oldThread.mLastTime;

		shapes = oldThread.shapes;

		gcCheatShapes = oldThread.gcCheatShapes;

		removeList = oldThread.removeList;

		mBackgroundImage = oldThread.mBackgroundImage;
		score = oldThread.score;

		runningGame = oldThread.runningGame;
		maxTimeLeft = oldThread.maxTimeLeft;
		timeLeft = oldThread.timeLeft;
		
		gain = oldThread.gain;

		this.multiplayer = oldThread.multiplayer;
		this.multiGameFinished = oldThread.multiGameFinished;

	}

	protected float getTicks() {
		return ticks;
	}

	protected void resetTicks() {
		ticks = 0;
	}

	public void setCalibrate(boolean calibrate) {
		this.calibrate = calibrate;
	}

	public static void setBaseX(float baseX) {
		GameThread.baseX = baseX;
	}

	public static void setBaseY(float baseY) {
		GameThread.baseY = baseY;
	}

	public boolean isSelfStarter() {
		return mSelfStarter;
	}

	public void setSelfStarter(boolean mSelfStarter) {
		this.mSelfStarter = mSelfStarter;
	}

	public boolean isRunningGame() {
		return runningGame;
	}

	public void setRunningGame(boolean runningGame) {
		this.runningGame = runningGame;
	}

	public void setSurfaceHolder(SurfaceHolder h) {
		this.mSurfaceHolder = h;
	}

	/**
	 * After this, setState, onTouch and the multiplayer paths dereference null fields, so it
	 * belongs after the loop has stopped.
	 */
	public void cleanup() {
		mGameView.removeBackgroundSetupListener(this);
		mContext = null;
		mGameView = null;
		mHandler = null;
	}

	/**
	 * Starts the game, setting parameters for the current difficulty.
	 */
	public void doStart() {
		// mLastTime is set 100 ms ahead, and updatePhysics skips frames while mLastTime is later
		// than now, so play begins about 100 ms after setup.
		synchronized (mSurfaceHolder) {
			setupBeginning();
			mLastTime = System.currentTimeMillis() + 100;
			setState(STATE_RUNNING);
			setScore(0);
			resetTicks();
		}

	}

	public abstract float getHighscore();

	/**
	 * Handle touch events, depending on context.
	 * 
	 * @param e
	 *            Touch event.
	 * @return true if touch was handled.
	 */
	public boolean onTouch(MotionEvent e) {

		boolean result = false;

		// Only ACTION_DOWN is handled; true is returned for taps in ready, lose, win and pause
		// modes, while taps forwarded to actionOnTouch return false.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Cycle through game states with screen taps.

			if (mMode == STATE_READY) {
				if (!multiplayer)
					this.doStart();
				result = true;
			} else if (mMode == STATE_LOSE || mMode == STATE_WIN) {
				// Bottom-right region where doDraw puts the back icon; on a 1920x1080 canvas that
				// is x above 960 and y above 720.
				if (e.getX() > (mCanvasWidth / 2)
						&& e.getY() > (mCanvasHeight - mCanvasHeight / 3)) {
					mGameView.mApp.onKeyDown(KeyEvent.KEYCODE_BACK,
							new KeyEvent(KeyEvent.ACTION_DOWN,
									KeyEvent.KEYCODE_BACK));
				} else
				if (!multiplayer)
					this.doStart();
				else
					mGameView.mApp.sendOutRematch();
				result = true;
			} else if (mMode == STATE_PAUSE) {
				unpause();
				result = true;
			} else if (mMode == STATE_MULTIGAMEREENTRY) {
				// Re-entry first sends a back key-up to the activity and then also passes the tap
				// on to actionOnTouch.
				mGameView.mApp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				this.actionOnTouch(e);
			} else {
				actionOnTouch(e);
			}
		}

		return result;
	}

	public abstract void actionOnTouch(final MotionEvent e);

	/**
	 * Make game represent physical tilt on the X and Y axis.
	 * 
	 * @param event
	 *            Sensor chance event
	 */
	public void onSensorChanged(SensorEvent event) {
		// Each user-interactive shape's speed is reduced by 1.5 times the tilt away from the
		// calibrated base, e.g. values[2] of 4 with baseX 2 lowers dx by 3.
		synchronized (mSurfaceHolder) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				for (Shape s : shapes) {
					if (s.isUserInteractive()) {
						// Orientation could be hard coded for landscape but
						// doing calibration instead.
						s.setSpeed(s.dx - (event.values[2] - baseX) * 1.5f, s.dy
								- (event.values[1] - baseY) * 1.5f);
					}
				}

				// Calibration runs after the speed change, so the event that sets the base still
				// moves shapes by the old offset.
				if (calibrate) {
					// Save current screen orientation.
					baseX = event.values[2];
					baseY = event.values[1];
					setCalibrate(false);
				}
			}
		}

	}

	/**
	 * Pauses the physics update and animation.
	 */
	public void pause() {
		// Single player running goes to PAUSE, multiplayer running hands off to the subclass;
		// pre-win, win and interstitial modes settle on WIN and every other mode becomes PAUSE.
		synchronized (mSurfaceHolder) {

			if (mMode == STATE_RUNNING) {
				{
					if (multiplayer)
						((RunesMultiThread)this).multiGameFinished();
					else
						setState(STATE_PAUSE);
				}
			}
				else {
				if (mMode == STATE_PREWIN || mMode == STATE_WIN) {
					setState(STATE_WIN);
				} else {
					if (mMode == STATE_INTERSTATIALAD)
						setState(STATE_WIN);
					else
						setState(STATE_PAUSE);
				}
			}
		}
	}

	/**
	 * Restores game state from the indicated Bundle. Typically called when the
	 * Activity is being restored after having been previously destroyed.
	 * 
	 * @param savedState
	 */
	@SuppressWarnings("unchecked")
	public synchronized void restoreState(Bundle savedState) {
		// Reads the same keys saveState writes. Multiplayer resumes in WIN after an interstitial
		// and otherwise in re-entry; single player restores only LOSE or WIN and leaves mMode
		// unchanged for other saved modes.
		synchronized (mSurfaceHolder) {
			shapes.clear();
			shapes = (ArrayList<Shape>) savedState.getSerializable("shapes");
			ticks = savedState.getFloat("ticks");
			setScore(savedState.getFloat("score"));
			setBaseX(savedState.getFloat("baseX"));
			setBaseY(savedState.getFloat("baseY"));
			
			int gameMode = savedState.getInt("gameMode");
			
			multiplayer = savedState.getBoolean("multiplayer");
			multiGameFinished = savedState.getBoolean("multiGameFinished");
			runningGame = savedState.getBoolean("runningGame");
			
			maxTimeLeft = savedState.getFloat("maxTimeLeft");
			timeLeft = savedState.getFloat("timeLeft");

			
			if (multiplayer)
				if (gameMode == GameThread.STATE_INTERSTATIALAD)
					setState(GameThread.STATE_WIN);
					else
				setState(GameThread.STATE_MULTIGAMEREENTRY);
			else {
				boolean mode = false;
				mode |= gameMode == GameThread.STATE_LOSE;
				mode |= gameMode == GameThread.STATE_WIN;

				if (mode)
					setState(gameMode);
			}
		}
	}

	/**
	 * Dump game state to the provided Bundle. Typically called when the
	 * Activity is being suspended.
	 * 
	 * @return Bundle with this view's state
	 */
	public Bundle saveState(Bundle map) {
		// A null map is returned as null with nothing written.
		synchronized (mSurfaceHolder) {
			if (map != null) {
				map.putSerializable("shapes", shapes);
				map.putFloat("score", score);
				map.putFloat("baseX", baseX);
				map.putFloat("baseY", baseY);
				map.putInt("gameMode", mMode);
				map.putFloat("ticks", getTicks());

				map.putBoolean("runningGame", runningGame);
				map.putFloat("maxTimeLeft", maxTimeLeft);
				map.putFloat("timeLeft", timeLeft);
				
				map.putBoolean("multiplayer", multiplayer);
				map.putBoolean("multiGameFinished", multiGameFinished);

			}
		}
		return map;
	}

	/**
	 * Run loop for the Thread.
	 */
	@Override
	public void run() {
		// Holds RunesActivity.pictureSync for the whole loop; clearing mRun ends it after the
		// current frame. READY also updates physics because the multiplayer countdown lives in
		// updatePhysics.
		synchronized (RunesActivity.pictureSync) {
			while (mRun) {
				canvasRun = null;
				try {

					canvasRun = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						if (mMode == STATE_RUNNING || mMode == STATE_PREWIN)
							updatePhysics();

						if (mMode == STATE_READY)
							updatePhysics();

						doDraw(canvasRun);
						Thread.sleep(2);
					}
				} catch (InterruptedException e) {
					Log.d("Rune Escape - GPS", e.getMessage());
				} finally {
					// Do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state.
					if (canvasRun != null) {
						if (mSurfaceHolder != null)
							mSurfaceHolder.unlockCanvasAndPost(canvasRun);
					}
				}
			}
		}
	}

	public boolean isRunning() {
		return mRun;
	}

	/*
	 * Define thread states and related actions.
	 */

	public void setState(int mode) {
		// Takes the holder lock before delegating; the two-argument version takes it again, which
		// Java's reentrant monitors allow.
		synchronized (mSurfaceHolder) {
			setState(mode, null);
		}
	}

	/**
	 * Sets the game mode. That is, whether we are running, paused, in the
	 * failure state, in the victory state, etc.
	 * 
	 * @param mode
	 *            one of the STATE_* constants
	 * @param message
	 *            string to add to screen or null
	 */
	public void setState(int mode, CharSequence message) {	
		
		// Parked shapes are released and a collection requested before the lock is taken. RUNNING
		// sends empty, invisible text with no ad; every other mode sends showAd true, with text
		// only in single player.
		gcCheatShapes.clear();
		System.gc();
		synchronized (mSurfaceHolder) {
			mMode = mode;

			if (mMode == STATE_RUNNING) {
				setMessageTiles();
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("text", "");
				b.putInt("viz", View.INVISIBLE);
		        b.putBoolean("showAd", false);
				msg.setData(b);
				mHandler.sendMessage(msg);

			} else {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();

				b.putBoolean("showAd", true);

				if (!multiplayer) {
					Resources res = mContext.getResources();
					CharSequence str = "";

					// Add Message to user.
					if (mMode == STATE_READY) {
						// A ready splash screen shows the pause text instead of the ready text.
						if (this instanceof SplashScreenGameThread)
							str = res.getString(R.string.mode_pause);
						else
							str = res.getText(R.string.mode_ready);

						setMessageTiles();

					} else if (mMode == STATE_PAUSE) {
						str = res.getText(R.string.mode_pause);

						setMessageTiles();
					} else if (mMode == STATE_LOSE) {
						str = res.getText(R.string.mode_lose);

						setMessageTiles();
					} else if (mMode == STATE_WIN) {

						setMessageTiles();

						str = getWinString();

						// The final score is rounded for display, e.g. 12.6 gives "13".
						b.putString("finalScore", Integer.toString(Math
								.round(score)));
						msg.setData(b);
					}

					// A caller message is placed on its own line above the mode text.
					if (message != null) {
						str = message + "\n" + str;
					}

					// PREWIN runs after the message is added, so it blanks any caller message too.
					if (mMode == STATE_PREWIN) {
						setMessageTiles();
						str = "";
					}
					b.putString("text", str.toString());
					b.putInt("viz", View.VISIBLE);
				}
				// The toast text goes out with one message and is then cleared.
				if (mToast != null) {
					b.putString("toast", mToast);
					mToast = null;
				}

				msg.setData(b);
				mHandler.sendMessage(msg);

				setMessageTiles();
			}
		}
	}

	/**
	 * Tile visibility per mode: READY shows the ready tile, single-player PAUSE shows the pause
	 * tile, LOSE and WIN show the start tile; every other case, including multiplayer PAUSE, hides
	 * all three.
	 */
	public void setMessageTiles() {

		if (mMode == GameThread.STATE_RUNNING) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(false);

		} else if (mMode == GameThread.STATE_READY) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(true);
			if (startTile != null)
				startTile.setVisible(false);

		} else if (mMode == GameThread.STATE_PAUSE) {

			if (multiplayer) {
				if (pauseTile != null)
					pauseTile.setVisible(false);
				if (readyTile != null)
					readyTile.setVisible(false);
				if (startTile != null)
					startTile.setVisible(false);
			} else {

				if (pauseTile != null)
					pauseTile.setVisible(true);
				if (readyTile != null)
					readyTile.setVisible(false);
				if (startTile != null)
					startTile.setVisible(false);
			}

		} else if (mMode == GameThread.STATE_LOSE) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(true);

		} else if (mMode == GameThread.STATE_WIN) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(true);

		} else if (mMode == GameThread.STATE_PREWIN) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(false);

		} else if (mMode == GameThread.STATE_MULTIGAMEREENTRY) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(false);

		} else if (mMode == GameThread.STATE_INTERSTATIALAD) {

			if (pauseTile != null)
				pauseTile.setVisible(false);
			if (readyTile != null)
				readyTile.setVisible(false);
			if (startTile != null)
				startTile.setVisible(false);

		}
	}

	/**
	 * Sets the current width and height.
	 * 
	 * @param width
	 *            width of screen
	 * @param height
	 *            height of screen
	 */
	public void setSurfaceSize(int width, int height) {

		// synchronized to make sure these all change atomically
		synchronized (mSurfaceHolder) {
			mCanvasWidth = width;
			mCanvasHeight = height;

			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(mCanvasHeight / 20);

			textPaintSmall.setColor(Color.WHITE);
			textPaintSmall.setTextSize(mCanvasHeight / 30);

			// Set shared canvas
			Ball.setCanvasSize(mCanvasWidth, mCanvasHeight);

			// Replaces the bitmap with a scaled copy, so later calls rescale the previous scaled
			// version, not the decoded original.
			mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage,
					width, height, true);
		}
	}

	/**
	 * Resumes from a pause.
	 */
	public void unpause() {
		// Move the real time clock up to now
		synchronized (mSurfaceHolder) {
			// Moving mLastTime to now keeps the paused interval out of ticks and out of the next
			// elapsed time.
			mLastTime = System.currentTimeMillis();
		}
		setState(STATE_RUNNING);
	}

	public void addBackgroundDrawListener(BackgroundDrawListener listener) {
		mBackgroundDrawListeners.add(listener);
	}

	public void removeBackgroundDrawListener(BackgroundDrawListener listener) {
		mBackgroundDrawListeners.remove(listener);
	}

	/**
	 * Order: background, background listeners, queued removals with listener callbacks, shapes,
	 * then countdown tile geometry, so tile changes show on the following frame.
	 */
	protected void doDraw(Canvas canvas) {
		if (canvas != null) {

			/** Draw the background image. */
			if (mBackgroundImage != null && showBackground)
				canvas.drawBitmap(mBackgroundImage, 0, 0, null);

			for (BackgroundDrawListener l : mBackgroundDrawListeners) {
				l.onBackgroundDraw(canvas);
			}

			/** Remove shapes that should be removed... */
			for (Shape shape : removeList) {
				shapes.remove(shape);
				gcCheatShapes.add(shape);
				for (ShapeRemovedListener l : shapeRemovedListeners) {
					l.onShapeRemoved(shape);
				}
			}
			removeList.clear();

			for (Shape shape : shapes) {
				shape.draw(canvas);
			}
			
			if (multiplayer && countdown > 0 && countdownTile != null)
			{
				// Tile width is a ninth of the canvas, e.g. 1920 gives 213; a countdown of 9499 ms
				// rounds to 9 seconds.
				double width = Math.round(mCanvasWidth / 9.0f);
				double height =  Math.round(width * 1.351349949836731);
				int seconds = Math.round(countdown/1000.0f);
				// Chooses the digit image by offsetting from ShapeUtil.numbers by the seconds
				// left.
				countdownTile.rune = ShapeUtil.numbers + seconds;
				countdownTile.x = (float) (mCanvasWidth / 2 - width / 2);
				countdownTile.y = (float) (mCanvasHeight / 2 - height / 2);
				countdownTile.width = width;
				countdownTile.height = height;
			}
			
			if (mMode == STATE_READY && !seedReady && multiplayer && !oppLeftRoom) {
				canvas.drawText(mGameView.mApp.getString(R.string.oppwait), 0, mCanvasHeight - mCanvasHeight / 40, textPaint);
			}

			if (multiplayer && oppLeftRoom) {
				canvas.drawText(mGameView.mApp.getString(R.string.oppleft), 0, mCanvasHeight - mCanvasHeight / 40, textPaint);
			}

			/** Draw Back icons */
			if (mMode == STATE_LOSE || mMode == STATE_WIN || mMode == GameThread.STATE_MULTIGAMEREENTRY) {
				Bitmap b = ShapeUtil.getMasterBitmap(ShapeUtil.back);
				canvas.drawBitmap(b, mCanvasWidth - b.getWidth(), mCanvasHeight - b.getHeight(), null);
			}


		}
	}

	/**
	 * Locks this, the same monitor the non-server branch of updatePhysics holds while reading
	 * these fields.
	 */
	public void setCountdown(int value) {
		synchronized (this) {
			countdown = value;
			ticksSinceLastCountdownRecieved = 0;
		}
	}

	/**
	 * Skips the frame while mLastTime is in the future. ticks grows in milliseconds, and elapsed
	 * is in seconds, e.g. 16 ms gives 0.016. now is read again after ticks is updated, so elapsed
	 * can be slightly larger than the amount added to ticks.
	 */
	protected void updatePhysics() {

		long now = System.currentTimeMillis();
		
		if (mLastTime <= now) {

			if (mLastTime == 0)
				mLastTime = now;

			ticks += now - mLastTime;
			
			now = System.currentTimeMillis();

			/** Calculate time since last update. */
			float elapsed = (now - mLastTime) / 1000.0f;

			/** Update shapes. */
			for (Shape ball : shapes) {
				ball.update(elapsed);
			}
			
			if (mMode == STATE_READY && multiplayer)
			{
				// The countdown drops by the frame's milliseconds; the tile is created once and
				// added to shapes so it is drawn.
				countdown -= (now - mLastTime);
				if (countdown > 0 && countdownTile == null)
				{
					countdownTile = new Tile(mCanvasWidth / 2, mCanvasHeight / 2, 0, 0, ShapeUtil.tile + 1, ShapeUtil.numbers);
					shapes.add(countdownTile);
				}
				
				if (RunesActivity.mServer) {
					// The server sends countdown and seed; a failed send marks the opponent as
					// gone.
					if (countdown < lastStartSent - 100) {
						try {
							Games.RealTimeMultiplayer.sendUnreliableMessage(RunesActivity.mGoogleApiClient,
									Utils.CountdownToByteArray(countdown, seed), mGameView.mApp.mRoomId,
									mGameView.mApp.mOpponent.getParticipantId());
							lastStartSent = countdown;
						} catch (NullPointerException n) {
							Log.e("Rune Escape - GPS", n.getMessage());
							oppLeftRoom = true;
						} catch (IllegalStateException n) {
							Log.e("Rune Escape - GPS", n.getMessage());
							oppLeftRoom = true;
						}
					}

					// If time runs out before the seed is ready, the countdown restarts at 9499 ms
					// and lastStartSent resets so sending resumes at once.
					if (countdown <= 0) {
						if (seedReady) {
							countdownTile.setVisible(false);
							shapes.remove(countdownTile);
							countdownTile = null;
							countdown = 0;
							doStart();
						} else {
							countdown = (int) (1000 * 9.5 - 1);
							lastStartSent = 99999;
						}
					}
				} else {
					// Starts when the last received countdown minus time since then reaches zero
					// with the seed ready, e.g. 300 received and 320 ms later.
					synchronized (this) {
						ticksSinceLastCountdownRecieved += now - mLastTime;
						if (countdown - ticksSinceLastCountdownRecieved <= 0 && seedReady) {
							countdownTile.setVisible(false);
							shapes.remove(countdownTile);
							countdownTile = null;
							countdown = 0;
							doStart();
						}
						// Resend the seed to the opponent while the countdown runs.
						if (seedReady && countdown < lastStartSent - 100) {
							byte[] b = Utils.Seed(RunesActivity.mGameDifficultyLevel);

							try {
								Games.RealTimeMultiplayer.sendUnreliableMessage(RunesActivity.mGoogleApiClient,
										b, mGameView.mApp.mRoomId,
										mGameView.mApp.mOpponent.getParticipantId());
								lastStartSent = countdown;
							} catch (NullPointerException n) {
								Log.e("Rune Escape - GPS", n.getMessage());
								oppLeftRoom = true;
							} catch (IllegalStateException n) {
								Log.e("Rune Escape - GPS", n.getMessage());
								oppLeftRoom = true;
							}

						}
					}
				}
			}

			// Every frame that passes the future-time check ends by moving mLastTime to now, so
			// the next elapsed time covers just one frame.
			mLastTime = now;

		}

	}

	/**
	 * Stores the score, then posts its text to the Handler flagged as a score update; resetTick
	 * also zeroes ticks.
	 */
	public void setScore(float score, boolean resetTick) {
		this.score = score;
		synchronized (mSurfaceHolder) {
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("score", true);
			b.putString("text", getScoreString().toString());
			msg.setData(b);
			mHandler.sendMessage(msg);
			if (resetTick)
				resetTicks();
		}
	}

	/**
	 * Math.round gives the nearest whole number, e.g. 12.5 gives "13".
	 */
	protected CharSequence getScoreString() {
		return Long.toString(Math.round(score));
	}

	public void setScore(float score) {
		setScore(score, false);
	}

	public float getScore() {
		return score;
	}

	/**
	 * Adds a delta to the current score, so negative values lower it.
	 */
	public void updateScore(float score) {
		setScore(this.score + score);
	}

	public void updateScore(float score, boolean resetTick) {
		setScore(this.score + score, resetTick);
	}

	/**
	 * Queued removal; the shape stays in shapes until the next doDraw.
	 */
	public void removeShape(Shape shape) {
		this.removeList.add(shape);
	}

	protected abstract String getWinString();

	@Override
	public void onBackgroundSetup() {
		// Called when the view's background is set up; it empties the shared shapes list.
		shapes.clear();
		
	}

	/**
	 * Each one is told about each shape removed during doDraw.
	 */
	private ArrayList<ShapeRemovedListener> shapeRemovedListeners = new ArrayList<ShapeRemovedListener>();

	public void addShapeRemovedListener(ShapeRemovedListener listener) {
		shapeRemovedListeners.add(listener);
	}

	public void removeShapeRemovedListener(ShapeRemovedListener listener) {
		shapeRemovedListeners.remove(listener);
	}

	private Random random = new Random();

	/**
	 * A fixed seed makes getRandomBall produce the same positions in the same order.
	 */
	public void setRandomSeed(long seed) {
		random = new Random(seed);
	}

	/**
	 * Random walk: each try moves the point by up to twice the radius either way, clamps it so the
	 * ball fits on the canvas (radius 20 keeps x within 20 and width minus 20), and retries while
	 * it overlaps a shape. There is no try limit, so the canvas must have free room.
	 */
	public Ball getRandomBall(float closex, float closey, float radius) {
		Ball result = null;

		while (result == null) {
			closex += (random.nextDouble() - 0.5) * radius * 4;
			closey += (random.nextDouble() - 0.5) * radius * 4;

			closex = Math.max(closex, radius);
			closex = Math.min(closex, mCanvasWidth - radius);

			closey = Math.max(closey, radius);
			closey = Math.min(closey, mCanvasHeight - radius);

			result = new Ball(closex, closey, radius);
			if (checkShapeSpace(result))
				result = null;

		}

		return result;
	}

	/**
	 * The walk starts at a uniformly random point on the canvas.
	 */
	public Ball getRandomBall(float radius) {
		return getRandomBall(random.nextFloat() * mCanvasWidth,
				random.nextFloat() * mCanvasHeight, radius);
	}

	/**
	 * Returns true when the ball collides with any current shape, meaning the spot is taken.
	 */
	private boolean checkShapeSpace(Ball ball) {
		boolean result = false;
		for (Shape shape : shapes) {
			if (shape.checkCollide(ball)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
