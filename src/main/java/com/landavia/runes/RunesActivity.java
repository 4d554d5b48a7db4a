package com.landavia.runes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.AFNotificationService;
import com.appflood.AppFlood;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Random;

/**
 * The game's start: hands the GameView its views, runs the menu (SplashScreenGameThread) and
 * switches the view to a new game thread for each game, alone or in a two-player match.
 */
public class RunesActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback,
		RoomUpdateListener, RealTimeMessageReceivedListener {

	public static GoogleApiClient mGoogleApiClient;
	/** Held by a game thread's run loop for as long as it runs. */
	public static final Object pictureSync = new Object();
	/** This side of a match sends the countdown and the seed. */
	public static boolean mServer = false;
	/** 1, 2 or 3. */
	public static int mGameDifficultyLevel = 1;
	public static Button fightBtn;

	/** Finished single-player games from one interstitial ad to the next. */
	static final int GAMES_PER_INTERSTITIAL = 3;
	static int finishedGames = 0;
	private static boolean freeVersion;
	private static final int RC_ACHIEVEMENTS = 5001;

	/** How many times the game was started. */
	public int play_counter;
	public Bitmap mMyIcon, mOppIcon;
	public Participant mMe, mOpponent;
	public String mRoomId;
	/** The splash texts roll above it: the banner's place at the bottom. */
	public View settingsButton;
	GameView mGameView;
	/** Ticks of the finished game last counted for the interstitial. */
	private float countedTicks = -1;

	public static boolean isFreeVersion() {
		return freeVersion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		freeVersion = getResources().getBoolean(R.bool.free_version);
		mGameView = (GameView) findViewById(R.id.game);
		mGameView.mApp = this;
		mGameView.getHolder().addCallback(this);
		mGameView.setTextView((TextView) findViewById(R.id.text));
		mGameView.setScoreView((TextView) findViewById(R.id.score));
		mGameView.start = button(R.id.start);
		mGameView.difficulty = button(R.id.difficulty);
		mGameView.highscore = button(R.id.highscore);
		mGameView.award = button(R.id.award);
		mGameView.fight = fightBtn = button(R.id.fight);
		// The challenge star is placed by the fight button, so it waits for the button's layout.
		fightBtn.getViewTreeObserver().addOnGlobalLayoutListener(this::updateChallenges);
		settingsButton = findViewById(R.id.ad);
		if (isFreeVersion()) {
			mGameView.buy = button(R.id.buy);
			mGameView.setAdView(settingsButton);
			startService(new Intent(this, AFNotificationService.class));
		} else
			settingsButton.setVisibility(View.INVISIBLE);

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		play_counter = prefs.getInt("play_counter", 0);
		if (savedInstanceState == null) {
			play_counter++;
			prefs.edit().putInt("play_counter", play_counter).commit();
		}
		mGoogleApiClient = new GoogleApiClient.Builder(this).build();

		Bundle game = savedInstanceState == null ? null : savedInstanceState.getBundle("game");
		if (game == null) {
			GameThread menu = new SplashScreenGameThread(mGameView);
			menu.setSelfStarter(true);
			mGameView.setThread(menu);
		} else {
			RunesMultiThread t = game.getBoolean("multiplayer") ? new RunesMultiThread(mGameView)
					: new RunesThread(mGameView);
			t.setState(GameThread.STATE_PAUSE);
			t.restoreState(game);
			mGameView.setThread(t);
			// restoreState's score message hides the banner: a game that stays paused shows it again.
			if (t.mMode == GameThread.STATE_PAUSE)
				t.setState(GameThread.STATE_PAUSE);
		}
	}

	private Button button(int id) {
		Button b = (Button) findViewById(id);
		b.setOnClickListener(this);
		return b;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
		updateChallenges();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GameThread t = mGameView.getThread();
		if (!(t instanceof SplashScreenGameThread))
			outState.putBundle("game", t.saveState(new Bundle()));
	}

	@Override
	protected void onDestroy() {
		mGameView.cleanup();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mGameView.start) {
			startGame(new RunesThread(mGameView));
		} else if (v == mGameView.difficulty) {
			mGameDifficultyLevel = mGameDifficultyLevel % 3 + 1;
			v.setBackground(new BitmapDrawable(getResources(), GameView.levelbtns[mGameDifficultyLevel - 1]));
		} else if (v == mGameView.highscore) {
			RunesThread reader = new RunesThread(mGameView);
			reader.setDifficulty(mGameDifficultyLevel);
			Toast.makeText(this, getString(R.string.highscore, mGameDifficultyLevel,
					Math.round(reader.getHighscore())), Toast.LENGTH_SHORT).show();
			reader.cleanup();
		} else if (v == mGameView.award) {
			if (mGoogleApiClient.isConnected())
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
			else
				mGoogleApiClient.connect();
		} else if (v == mGameView.fight) {
			if (!mGoogleApiClient.isConnected())
				mGoogleApiClient.connect();
			List<Invitation> invitations = Games.Invitations.loadInvitations(mGoogleApiClient);
			Games.RealTimeMultiplayer.create(mGoogleApiClient, new RoomConfig(this, this,
					invitations.isEmpty() ? null : invitations.get(0).getInvitationId()));
		} else if (v == mGameView.buy) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_uri))));
		}
	}

	/** Stops the running thread and lets the view run t instead, at the surface's size. */
	private void switchThread(GameThread t) {
		GameThread old = mGameView.getThread();
		old.mRun = false;
		synchronized (pictureSync) {
			old.cleanup();
		}
		mGameView.setThread(t);
		t.setSurfaceSize(old.mCanvasWidth, old.mCanvasHeight);
		t.mRun = true;
		t.start();
	}

	private void setMenuVisible(boolean visible) {
		View[] menu = { mGameView.start, mGameView.difficulty, mGameView.highscore, mGameView.award,
				mGameView.fight, mGameView.buy };
		for (View b : menu)
			if (b != null)
				b.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void showMenu() {
		GameThread menu = new SplashScreenGameThread(mGameView);
		switchThread(menu);
		menu.doStart();
		setMenuVisible(true);
		// The game hid the banner, and the menu's own messages never show it.
		mGameView.showAdview(true);
		updateChallenges();
	}

	private void updateChallenges() {
		GameThread t = mGameView.getThread();
		if (t instanceof SplashScreenGameThread && mGoogleApiClient.isConnected() && fightBtn.isShown()
				&& !fightBtn.isLayoutRequested())
			((SplashScreenGameThread) t).setNumberOfChallenges(
					Games.Invitations.loadInvitations(mGoogleApiClient).size());
	}

	/** Shows the game in its READY screen at the chosen level. */
	private void startGame(RunesMultiThread t) {
		t.setDifficulty(mGameDifficultyLevel);
		t.setState(GameThread.STATE_READY);
		setMenuVisible(false);
		switchThread(t);
	}

	private void startMatch() {
		RunesMultiThread t = new RunesMultiThread(mGameView);
		t.multiplayer = true;
		if (mServer)
			t.seed = new Random().nextLong();
		startGame(t);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (mGameView.getThread() instanceof SplashScreenGameThread) {
			finish();
			return true;
		}
		if (mRoomId != null) {
			try {
				Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null,
						Utils.PanicToByteArray(), mRoomId, mOpponent.getParticipantId());
			} catch (IllegalStateException e) {
				Log.e("Rune Escape - GPS", e.getMessage());
			}
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, mRoomId);
			mRoomId = null;
			mOpponent = null;
			mMyIcon = mOppIcon = null;
		}
		showMenu();
		return true;
	}

	/** A tap on a match's result screen: the next match in the same room. */
	public void sendOutRematch() {
		if (mGameView.getThread().oppLeftRoom)
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		else
			startMatch();
	}

	/** Keeps a new best score of a single-player game for its level. */
	public void endGame(GameThread thread) {
		if (!(thread instanceof RunesThread) || thread.getScore() <= thread.getHighscore())
			return;
		RunesThread t = (RunesThread) thread;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(
					RunesMultiThread.HIGHSCORE_FILE + t.getDifficultyLevel() + t.isRunningGame(), MODE_PRIVATE));
			oos.writeFloat(t.getScore());
			oos.close();
		} catch (IOException e) {
			Log.e("Runes", "highscore not stored", e);
		}
	}

	/**
	 * Whether the interstitial ad is due after the current game (free version only); a true call
	 * counts a finished game.
	 */
	public static boolean timeToShowInterstitialAd(boolean gameFinished) {
		if (gameFinished)
			finishedGames++;
		return isFreeVersion() && (finishedGames + (gameFinished ? 0 : 1)) % GAMES_PER_INTERSTITIAL == 0;
	}

	/** Counts a finished game and shows the interstitial ad when it is due. */
	public static void checkInterstitialAdd(RunesActivity app) {
		GameThread t = app.mGameView.getThread();
		// WIN is entered again after a focus loss: each finished game counts once.
		if (t.getTicks() == app.countedTicks)
			return;
		app.countedTicks = t.getTicks();
		if (timeToShowInterstitialAd(true)) {
			t.setState(GameThread.STATE_INTERSTATIALAD);
			AppFlood.showFullScreen(app);
		}
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		mRoomId = room.getRoomId();
		String myId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
		for (Participant p : room.getParticipants()) {
			if (p.getParticipantId().equals(myId))
				mMe = p;
			else
				mOpponent = p;
		}
		// Both sides agree without a message: the smaller participant id is the server.
		mServer = mMe.getParticipantId().compareTo(mOpponent.getParticipantId()) < 0;
		// The players have no pictures: both show the app's default image.
		mMyIcon = mOppIcon = BitmapFactory.decodeResource(getResources(), R.drawable.viking_maske);
		startMatch();
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message) {
		byte[] buf = message.getMessageData();
		if (!(mGameView.getThread() instanceof RunesMultiThread))
			return;
		RunesMultiThread t = (RunesMultiThread) mGameView.getThread();
		switch (buf[0]) {
		case 'c':
			t.setCountdown(Utils.getCountdownCount(buf));
			t.seed = Utils.getCountdownSeed(buf);
			t.seedReady = true;
			break;
		case 's':
			if (mServer) {
				t.setDifficulty(Utils.getLevel(buf));
				t.seedReady = true;
			}
			break;
		case 'p':
			t.oppScore = Utils.getScoreposition(buf);
			t.removeIJopp(Utils.getI1position(buf), Utils.getJ1position(buf),
					Utils.getI2position(buf), Utils.getJ2position(buf));
			break;
		case 'x':
			t.shuffle();
			t.createShuffledText();
			break;
		case 'z':
			t.oppLeftRoom = true;
			break;
		}
	}

	/** After the view's own callback: a surface change in a game keeps the menu hidden. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (!(mGameView.getThread() instanceof SplashScreenGameThread))
			setMenuVisible(false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
