/*
 * Hosts the game on a drawing surface: it owns the current game thread, hands every touch to it,
 * and updates the UI from the Bundles the thread posts to mHandler. These updates cover score or
 * status text, achievements, toasts, game end and the ad view. The surface callbacks set the order
 * of work. surfaceCreated hides the menu buttons and starts the thread, or builds a fresh copy if
 * the old one has terminated. surfaceChanged sizes the button images and message tiles, shows the
 * buttons, and passes the size to the thread and the background listeners. surfaceDestroyed stops
 * the thread and waits for it. Sizes, tiles and the background flag are shared through static
 * fields of GameThread and levelbtns.
 */
package com.landavia.runes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface view hosting the game thread, the menu buttons and the
 * status and score text views.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private final Context mContext;
	
	/**
	 * Current game thread. It is volatile because surfaceCreated may replace it with a copy while
	 * the touch listener and the message handler read it.
	 */
	private volatile GameThread thread;

	/** Pointer to the text view to display "Paused.." etc. */
	public TextView mStatusText;
	/** Pointer to the text view to display score */
	private TextView mScoreView;

	
    /**
     * Optional view shown or hidden by showAdview; while it is null, showAdview does nothing.
     */
    private View mAdView;
    
    public void setAdView(View adView) {
    	mAdView = adView;
    }
	
	public RunesActivity mApp;
	
	/**
	 * Level-button images, index 0 to 2 matching difficulty levels 1 to 3. Being static, they are
	 * shared by every GameView and rebuilt at the current button size on each surfaceChanged.
	 */
	public static Bitmap[] levelbtns = new Bitmap[3];
    /**
     * Menu buttons assigned from outside; any of them may be null, and every use below checks
     * first.
     */
    public Button difficulty;
    public Button start;
    public Button highscore;
    public Button award;
    public Button fight;
    public Button scoreloop;
    public Button buy;
	
	/**
	 * Clears mRun and spins until the thread has exited, so the thread no longer runs when its own
	 * cleanup is called. It then detaches the touch listener and the surface callback so neither
	 * reaches this view again. The thread must be non-null when this is called.
	 */
	public void cleanup() {
		thread.mRun = false;
		while(thread.isAlive());
		thread.cleanup();
		removeCallbacks(thread);
	    thread = null;
	    setOnTouchListener(null);

	    SurfaceHolder holder = getHolder();
	    holder.removeCallback(this);
	    
		mAdView = null;
    	mApp = null;
	}
	
	private Handler mHandler;
	/**
	 * Handler created on the thread that built this view; the game thread sends Bundles here so
	 * the UI changes happen on that thread.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	public GameThread getThread() {
		return thread;
	}

	/**
	 * Replaces the game thread and routes touches to whichever thread is current when the touch
	 * arrives; with no thread, touches are reported as unhandled.
	 */
	public void setThread(GameThread newThread) {
		this.thread = newThread;
		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if (GameView.this.thread != null)
					return GameView.this.thread.onTouch(event);
			    else
			    	return false;
			}
		});
		
		// Lets the view receive touch events and focus.
		this.setClickable(true);
		this.setFocusable(true);
	}

	/**
	 * Standard constructor to inflate from XML.
	 * 
	 * @param context view context
	 * @param attrs view attributes
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Fetch the surface holder to add a callback, which will inform the
		// View when the Surface has been created, etc.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
        // Bundle protocol: a known 'award' name records that achievement and returns at once,
        // showing a toast when the manager returns false. An unknown award name falls through to
        // the general path. On that path, 'text' goes to the score or status view, an optional
        // 'toast' is shown, 'finalScore' ends the game, and 'showAd' sets the ad view.
        mHandler = new Handler() {
		   @Override
		   public void handleMessage(Message mesg) {
				if (mesg.getData().getString("award") != null)
				{
					String awardName = mesg.getData().getString("award");
					if (awardName.equals("easy")) {
						if (!AchievementManager.addEasy())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;
					}
					if (awardName.equals("medi")) {
						if (!AchievementManager.addMedi())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;
					}
					if (awardName.equals("hard")) {
						if (!AchievementManager.addHard())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;
					}
					if (awardName.equals("tile")) {
						// A tile award counts only with a non-zero 'value'; zero, which is also
						// what a missing key reads as, is dropped without a toast.
						if (mesg.getData().getInt("value") != 0)
						  if (!AchievementManager.addTile(mesg.getData().getInt("value")))
							  showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;
					}
					if (awardName.equals("challenge"))
					{
						if (!AchievementManager.addChallenge())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;						
					}
					if (awardName.equals("scaryman"))
					{
						if (!AchievementManager.addScaryman())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;						
					}
					if (awardName.equals("heart"))
					{
						if (!AchievementManager.addHeart())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;						
					}
					if (awardName.equals("star"))
					{
						if (!AchievementManager.addStar())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;						
					}
					if (awardName.equals("goodscore"))
					{
						if (!AchievementManager.addGoodscore())
							showToast(GameView.this.getContext(), "Achievements disabled, so game not counted", Toast.LENGTH_SHORT);
						return;						
					}
				}
				
				// A missing 'score' key reads as false, so such messages write to the status view.
				if (mesg.getData().getBoolean("score"))
				  mScoreView.setText(mesg.getData().getString("text"));
				else
				  mStatusText.setText(mesg.getData().getString("text"));

				if (mesg.getData().getString("toast") != null)
					showToast(GameView.this.getContext(), mesg.getData().getString("toast"), Toast.LENGTH_SHORT);

				if (mesg.getData().getString("finalScore") != null)
				{
					// Ends the game for whichever thread is current, then lets the activity decide
					// on an interstitial.
					mApp.endGame(thread);
				    
				    RunesActivity.checkInterstitialAdd(mApp);
				}
				// Runs for every message that is not a known award; a missing 'showAd' reads as
				// false, which hides the ad view except on the splash thread.
				showAdview(mesg.getData().getBoolean("showAd"));
		   }
        };
	}

    /**
     * Shows the toast centred on screen instead of at the default position.
     */
    private void showToast(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Pause the game along with the activity
	    if (thread != null)
	    {
		  // Only losing focus pauses the thread; regaining focus does nothing here.
		  if (!hasWindowFocus) {thread.pause();}
	    }
	}
	
	public void setTextView(TextView textView) {
		mStatusText = textView;
	}

	public void setScoreView(TextView scoreView) {
		mScoreView = scoreView;
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// Buttons take 60% of the width at a 10:3 shape. For example, width 1080 gives 648 x 194.
		// If 194 * 7 = 1358 exceeds a height of 1200, the next branch uses 1200 / 9 ≈ 133 high and
		// 443 wide.
		int startW = Math.round(width * 0.6f);
		int startH = Math.round(startW * 0.3f);

		// If seven buttons stacked would not fit the height, size from the height instead, keeping
		// about the same shape.
		if (startH * 7 > height)  //trouble!
		{
			startH = Math.round(height / 9f);
			startW = Math.round(startH * 3.3333333f);			
		}		
		//In any case, get the levelbuttons etc
		int size = 0;
		// Size bucket from 0 to 3, where both dimensions must reach a threshold. For example,
		// 1080x1920 gives 3, 480x800 gives 2 (800 ≥ 684), 320x480 gives 1, and anything smaller
		// gives 0.
		if (width >= 600 && height >= 900) size = 3;
		else if (width >= 450 && height >= 684) size = 2;
		else if (width >= 300 && height >= 450) size = 1;
		
		// Published before ShapeUtil loads its images so both use the same bucket.
		GameThread.screenSize = size;
		ShapeUtil.initialise(getResources(), size);
		
		// Level images always come from the xhdpi source and are scaled to the button size,
		// whatever the bucket.
		levelbtns[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
			(getResources(),R.drawable.level1btn_xhdpi),startW, startH, true);
		
		levelbtns[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
			(getResources(),R.drawable.level2btn_xhdpi),startW, startH, true);
		
		levelbtns[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource
			(getResources(),R.drawable.level3btn_xhdpi),startW, startH, true);

	    if (difficulty != null)
	    {
	    	// mGameDifficultyLevel runs from 1 to 3, so subtracting one indexes levelbtns.
	    	difficulty.setBackground(new BitmapDrawable(getResources(), levelbtns[RunesActivity.mGameDifficultyLevel - 1]));
	    	difficulty.invalidate();
	    }
	    if (highscore != null)
	    {
	    	// The bucket chooses which source image set to decode, and scaling to startW x startH
	    	// then makes every menu button the same size whichever source was used.
	    	if (size == 3)
	    		highscore.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.highscorebtn_xhdpi),startW, startH, true)));	    	
	    	else if (size == 2)
	    		highscore.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.highscorebtn_hdpi),startW, startH, true)));	    	
	    	else if (size == 1)
	    		highscore.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
		    			R.drawable.highscorebtn),startW, startH, true)));	    	
	    	else
	    		highscore.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.highscorebtn_ldpi),startW, startH, true)));	    	
	    	highscore.invalidate();
	    }
	    if (start != null)
	    {
	    	if (size == 3)
	    		start.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.startbtn_xhdpi),startW, startH, true)));	    	
	    	else if (size == 2)
	    		start.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.startbtn_hdpi),startW, startH, true)));	    	
	    	else if (size == 1)
	    		start.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
		    			R.drawable.startbtn),startW, startH, true)));	    	
	    	else  
	    		start.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.startbtn_ldpi),startW, startH, true)));	    	
	    	start.invalidate();
	    }	    

	    if (award != null)
	    {
	    	if (size == 3)
	    		award.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.award_xhdpi),startW, startH, true)));	    	
	    	else if (size == 2)
	    		award.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.award_hdpi),startW, startH, true)));	    	
	    	else if (size == 1)
	    		award.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
		    			R.drawable.award),startW, startH, true)));	    	
	    	else
	    		award.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.award_ldpi),startW, startH, true)));	    	
	    	award.invalidate();
	    }	    
	    
	    if (fight != null)
	    {
	    	if (size == 3)
	    		fight.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.fight_xhdpi),startW, startH, true)));	    	
	    	else if (size == 2)
	    		fight.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.fight_hdpi),startW, startH, true)));	    	
	    	else if (size == 1)
	    		fight.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
		    			R.drawable.fight),startW, startH, true)));	    	
	    	else
	    		fight.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
	    				R.drawable.fight_ldpi),startW, startH, true)));	    	
	    	fight.invalidate();
	    }	    
	    
	    // The buy button takes its drawable directly, without scaling to startW x startH.
	    if (buy != null)
	    {
	    	if (size == 3)
	    		buy.setBackgroundResource(R.drawable.buy_xhdpi);	    	
	    	else if (size == 2)
	    		buy.setBackgroundResource(R.drawable.buy_hdpi);
	    	else if (size == 1)
	    		buy.setBackgroundResource(R.drawable.buy);
	    	else
	    		buy.setBackgroundResource(R.drawable.buy_ldpi);
	    	buy.invalidate();
	    }    
	    
		// The three message tiles share one rectangle, centred horizontally at a quarter of the
		// height, and differ only in image. For example, width 1080 and startW 648 put x at 216.
		GameThread.readyTile = new Tile((width - startW)/2,
				height * 0.25f, startW, startH, ShapeUtil.ready,
				ShapeUtil.tile);
		GameThread.startTile = new Tile((width - startW)/2,
				height * 0.25f, startW, startH, ShapeUtil.start,
				ShapeUtil.tile);
		GameThread.pauseTile = new Tile((width - startW)/2,
				height * 0.25f, startW, startH, ShapeUtil.pause,
				ShapeUtil.tile);
		
		// The buttons hidden in surfaceCreated become visible again once their images match the
		// new size.
		GameThread.showBackground = true;
	    if (start != null)
	    {
	    	start.setVisibility(View.VISIBLE);
	    	 start.invalidate();	
	    }
	    if (highscore != null)
	    {
	    	highscore.setVisibility(View.VISIBLE);
	    	highscore.invalidate();	    	
	    }
	    
	    if (difficulty != null)
	    {
	    	difficulty.setVisibility(View.VISIBLE);
	    	difficulty.invalidate();	    	
	    }    
	    
	    if (award != null)
	    {
	    	award.setVisibility(View.VISIBLE);
	    	award.invalidate();	    	
	    }    	    
	    
	    if (fight != null)
	    {
	    	fight.setVisibility(View.VISIBLE);
	    	fight.invalidate();	    	
	    }    	    
	    
	    if (scoreloop != null)
	    {
	    	scoreloop.setVisibility(View.VISIBLE);
	    	scoreloop.invalidate();	    	
	    }    	    
	    
	    if (buy != null)
	    {
	    	buy.setVisibility(View.VISIBLE);
	    	buy.invalidate();	    	
	    }   		
		
		// Order matters: message tiles and surface size go to the thread before the background
		// listeners run and before a self-starting thread begins. Without a thread, none of this
		// happens.
		if (thread != null) {
		  thread.setMessageTiles();
		  thread.setSurfaceSize(width, height);
		  for (BackgroundSetupListener l : backgroundSetupListeners) {
			  l.onBackgroundSetup();
		  }
		  if (thread.isSelfStarter())
			  thread.doStart();
		}
	}

	/** Callback invoked when the Surface has been created. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		//First (re)set background image
		GameThread.showBackground = false;
    	// The buttons stay hidden until surfaceChanged has rebuilt their images and set
    	// showBackground again.
    	if (start != null) 		
      	  start.setVisibility(View.INVISIBLE);
    	if (highscore != null) 		
        	  highscore.setVisibility(View.INVISIBLE);
    	if (difficulty != null) 		
      	  difficulty.setVisibility(View.INVISIBLE);
    	if (award != null) 		
          award.setVisibility(View.INVISIBLE);
    	if (fight != null) 		
          fight.setVisibility(View.INVISIBLE);
    	if (scoreloop != null) 		
          scoreloop.setVisibility(View.INVISIBLE);
    	if (buy != null) 		
          buy.setVisibility(View.INVISIBLE);

	    // mRun is set first so a running thread keeps going. A thread in the NEW state is started.
	    // A Java thread cannot be restarted, so a TERMINATED one is replaced by a copy of the same
	    // concrete type made from it.
	    if (thread != null) {
	  	  thread.mRun = true;
		  
	  	  Thread.State state = thread.getState();
		  if (state == Thread.State.NEW) //new - otherwise a terminated thread is replaced by a copy
		    thread.start();
		  else if (state == Thread.State.TERMINATED)
		  {
			  // Any thread that is neither RunesThread nor RunesMultiThread must be a
			  // SplashScreenGameThread for the cast below.
			  if (thread instanceof RunesThread)
			  {
				  thread = new RunesThread(this, (RunesThread) thread);
				  thread.mRun = true;
				  thread.start();
			  }
			  else if (thread instanceof RunesMultiThread)
			  {
				  thread = new RunesMultiThread(this, (RunesMultiThread) thread);
				  thread.mRun = true;
				  thread.start();				  
			  }
			  else
			  {
				  thread = new SplashScreenGameThread(this, (SplashScreenGameThread) thread);
				  thread.mRun = true;
				  thread.start();							  
			  }
		  }
	    }
		
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode

		if (thread != null) {
			// Clearing mRun asks the loop to end; the spin below keeps this callback from
			// returning while the thread is still alive.
			thread.mRun = false;
		}
		while (thread != null && thread.isAlive()) {}
	}

	/**
	 * Listeners are told in surfaceChanged, after the thread has the new surface size; a listener
	 * added twice is called twice.
	 */
	private List<BackgroundSetupListener> backgroundSetupListeners = new ArrayList<BackgroundSetupListener>();
  
	public void addBackgroundSetupListener(BackgroundSetupListener listener) {
	  backgroundSetupListeners.add(listener);		
	}

	public void removeBackgroundSetupListener(BackgroundSetupListener listener) {
	  backgroundSetupListeners.remove(listener);		
	}
	
	/**
	 * Showing makes the ad visible unless the thread is in multiplayer, where it is hidden
	 * instead. Hiding leaves the ad as it is on the splash screen thread. With an ad view set, a
	 * thread must be present.
	 */
	public void showAdview(boolean show)
	{
		if (mAdView != null)
		{
			if (show)
			{
			  if (!thread.multiplayer)  //Don't show during multiplayer
			    mAdView.setVisibility(View.VISIBLE);				
			  else
				mAdView.setVisibility(View.INVISIBLE);				  
			}
			else if (!(thread instanceof SplashScreenGameThread)) //don't hide at splashscreen
				mAdView.setVisibility(View.INVISIBLE);
			mAdView.invalidate();
		}
	}
	
}
