/*
 * Runs a two-player rune-matching game on an 8 by 8 board, where a pick takes the leftmost or
 * rightmost visible tile of a row and two picks with the same rune hide both for points.
 * setupBeginning seeds random from seed and deals the board, dealing again while needsShuffle
 * finds no matching pair among the row ends. removeIJ handles this player's picks and sends each
 * pair to the opponent; removeIJopp applies the opponent's pairs to the same board. A star falls
 * between matches, the bonus shrinks as it drops, and each match throws it back up. When the pairs
 * taken by both players reach 32, multiGameFinished hides the board and updatePhysics slides the
 * players' icons before the result screen, while saveState and restoreState carry everything
 * through a Bundle.
 */
package com.landavia.runes;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.games.Games;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class RunesMultiThread extends GameThread implements BackgroundDrawListener,BackgroundSetupListener {

	/**
	 * Reference screen size in pixels; setSurfaceSize scales offsetTop by height / standardHeight,
	 * so a 480-pixel-high screen gets standardDown - 50 = 5.
	 */
	public static final int standardLength=320;
	public static final int standardHeight = 480;
	
	/**
	 * Board indexed [column][row]: the first index sets x and the second sets y, so row j is
	 * tiles[0..7][j]. Removed tiles stay in the array with visibility off.
	 */
	private Tile[][] tiles;
	/**
	 * Tile width and height in pixels, recomputed from the surface width by setSurfaceSize.
	 */
	private int xTile = 32;
	private int yTile = 50;
	
	private float maxGravity=0;
	private float oldTicks=0;
	private boolean canShuffle=false;
	/**
	 * Downward speed the star gets at the start and after touching the top; a match sends it up at
	 * six times this.
	 */
	private float starGravity=0;
	public int offsetLeft=10,offsetTop=5;
	private float sides=0;
	/**
	 * Pixel y of the board's first row before offsetTop is added; setSurfaceSize sets it so the
	 * board is centred vertically.
	 */
	private float standardDown=55f;
	private float down=55f;
	/**
	 * Distance the star can fall, canvas height minus star height; used as the denominator of the
	 * match bonus.
	 */
	private float starPathLength=1f;
	protected Random random;
	
	
	/**
	 * First tile of a pending pair, or null; selectedI and selectedJ hold its board indices and
	 * still hold them after a match clears this field.
	 */
	private Tile selectedTile=null;
	private Integer difficultyLevel=1;
	private boolean starDown=false;
	
	public static final String HIGHSCORE_FILE = "highscore";

	int timebonus;
	private Tile star;
	protected Tile shuffle;
	public Tile[] ScoreTiles=new Tile[4];
	int[] scoreDigits=new int[4];
	/**
	 * numTilesTaken counts pairs removed by both players together, so 32 ends the game;
	 * numTilesITook counts only this player's pairs since the last tile award.
	 */
	public int numTilesTaken=0,numTilesITook=0;
	private int selectedI=0,selectedJ=0;
	private float mTextWidth_CommercialTime,mTextWidth_Reentry;
	
	private boolean showInter=false;
	
	/**
	 * Horizontal slide of the players' icons in the end animation, growing while prewinUp is true
	 * and shrinking after it turns false.
	 */
	float prewinMove=0;
	boolean prewinUp=true;
	
	
	private RollingAd rollingText=null;
	
	/**
	 * Opponent's score, compared with getScore for the result text, the icon layout and the
	 * challenge award.
	 */
	public float oppScore=0;
    
    /**
     * Loads the background image and registers for background callbacks; only the board array is
     * allocated here, and its tiles are dealt in setupBeginning.
     */
    public RunesMultiThread(GameView gameView) {
    	super(gameView);
        mBackgroundImage = BitmapFactory.decodeResource(gameView.getContext().getResources(), R.drawable.jellinge);
        addBackgroundDrawListener(this);
        gameView.addBackgroundSetupListener(this);
        tiles=new Tile[8][8];
    }
 
    /**
     * Builds a thread that carries on the previous one's game. xTile, yTile, selectedI, selectedJ,
     * scoreDigits and numTilesITook are not copied and start from their field initialisers.
     */
    public RunesMultiThread(GameView gameView,RunesMultiThread oldT){
    	super(gameView,oldT);
    	sides=oldT.sides;
    	down=oldT.down;
    	// Shares the board, score tiles, star, shuffle objects and generator with the old thread
    	// rather than building new ones.
    	tiles=oldT.tiles;
    	ScoreTiles=oldT.ScoreTiles;
    	random = oldT.random;
    	difficultyLevel=oldT.difficultyLevel;
    	offsetLeft=oldT.offsetLeft;
    	offsetTop=oldT.offsetTop;
    	selectedTile=oldT.selectedTile;
    	starDown=oldT.starDown;
    	maxGravity=oldT.maxGravity;
    	oldTicks=oldT.oldTicks;
    	canShuffle=oldT.canShuffle;
    	starGravity=oldT.starGravity;
    	starPathLength=oldT.starPathLength;
    	star=oldT.star;
    	shuffle=oldT.shuffle;
    	numTilesTaken=oldT.numTilesTaken;
    	prewinMove=oldT.prewinMove;
    	prewinUp=oldT.prewinUp;
    	oppScore=oldT.oppScore;
    	// If mMode is the interstitial-ad state after the superclass constructor, the result
    	// screen is shown; any other mode resumes through the re-entry state.
    	if (mMode==STATE_INTERSTATIALAD)
			setState(STATE_WIN);
		else
			setState(STATE_MULTIGAMEREENTRY);
    }
    
	public Integer getDifficultyLevel()
    {
		return difficultyLevel;
    }
	
	/**
	 * Unregisters both background listeners added in the constructor before the superclass cleanup
	 * runs.
	 */
	@Override
	public void cleanup(){
		removeBackgroundDrawListener(this);
		mGameView.removeBackgroundSetupListener(this);
		super.cleanup();
	}

	/**
	 * Starts a game: resets the star and counters, deals the board and builds the score and
	 * shuffle tiles. Every draw comes from random, which is seeded from seed here, so the deal
	 * follows from seed and difficultyLevel.
	 */
	@Override
	public void setupBeginning(){
		random=new Random(this.seed.longValue());
		shapes.clear();
		mTextWidth_CommercialTime=textPaint.measureText(mGameView.mApp.getString(R.string.commercial));
		mTextWidth_Reentry=textPaint.measureText(mGameView.mApp.getString(R.string.reentry));
		showInter=RunesActivity.timeToShowInterstitialAd(false);
		onBackgroundSetup();
		timebonus=0;
		// The star is a square of side yTile in the top-right corner, starting its fall at
		// starGravity.
		star=new Tile(mCanvasWidth-yTile,0f,yTile,yTile,ShapeUtil.tile,ShapeUtil.star);
		starPathLength=(float)(mCanvasHeight-star.height);
		starGravity=mCanvasHeight/5;
		star.dy=starGravity;
		maxGravity=mCanvasHeight/35;
		shapes.add(star);
		oldTicks=0;
		numTilesTaken=0;
		starDown=false;
		// Deals again until needsShuffle reports a matching pair among the row ends, so the
		// opening board has a move.
		do {
			// rune type -> number of tiles of that type on the board
			HashMap<Integer,Integer> runeTypes=new HashMap<Integer,Integer>();
			// Each level yields 64 runes in even counts: level 1 has 7 types of 8, one of 4 and 4
			// dragons (56+4+4); level 2 has 3 types of 6, 11 of 4 and 2 heads (18+44+2); other
			// levels have one of 6, 13 of 4 and 2 each of three specials (6+52+6). The loops draw
			// until enough distinct types are found, so ShapeUtil.numrune must be at least 8 or
			// 14.
			if (difficultyLevel.intValue()==1){
				while (runeTypes.size()<7){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,8);
				}
				while (runeTypes.size()<8){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,4);
				}
				runeTypes.put(ShapeUtil.special_dragon,4);
			} else if (difficultyLevel.intValue()==2){
				while (runeTypes.size()<3){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,6);
				}
				while (runeTypes.size()<14){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,4);
				}
				runeTypes.put(ShapeUtil.special_head,2);
			} else {
				while (runeTypes.size()<1){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,6);
				}
				while (runeTypes.size()<14){
					int candidate=random.nextInt(ShapeUtil.numrune);
					if (!runeTypes.containsKey(candidate+ShapeUtil.rune+1))
						runeTypes.put(candidate+ShapeUtil.rune+1,4);
				}
				runeTypes.put(ShapeUtil.special_dragon,2);
				runeTypes.put(ShapeUtil.special_head,2);
				runeTypes.put(ShapeUtil.special_trinity,2);
			}
			// Expands the counts into a list of 64 runes that the deal draws from without
			// replacement.
			ArrayList<Integer> runesForTheGame=new ArrayList<Integer>();
			for (Integer key:runeTypes.keySet())
				for (int n=0;n<runeTypes.get(key).intValue();n++)
					runesForTheGame.add(key);
			// Removing each drawn entry gives every cell exactly one rune and empties the list at
			// the 64th cell. Cells sit xTile+1 by yTile+1 apart, leaving a one-pixel gap.
			for (int i=0;i<8;i++)
				for (int j=0;j<8;j++){
					int rNum=random.nextInt(runesForTheGame.size());
					int rune=runesForTheGame.remove(rNum).intValue();
					// A board dealt again replaces the tiles of the one before in the draw list.
					shapes.remove(tiles[i][j]);
					tiles[i][j]=new Tile((xTile+1)*i+offsetLeft,(yTile+1)*j+down+offsetTop,xTile,yTile,ShapeUtil.tile+random.nextInt(ShapeUtil.numtile)+1,rune);
					shapes.add(tiles[i][j]);
				}
		} while (needsShuffle());
		// Four digit tiles sit above columns 2 to 5 in the top margin, with tile 0 leftmost.
		for (int i=0;i<4;i++){
			ScoreTiles[i]=new Tile((i+2)*(xTile+1)+offsetLeft,offsetTop,xTile,yTile,ShapeUtil.tile+random.nextInt(ShapeUtil.numtile)+1,ShapeUtil.numbers);
			shapes.add(ScoreTiles[i]);
		}
		// The shuffle tile sits at the top right and stays hidden until the star reaches the
		// bottom.
		shuffle=new Tile(mCanvasWidth-xTile-offsetTop,offsetTop,xTile,yTile,ShapeUtil.tile+1,ShapeUtil.shuffle);
		shuffle.setVisible(false);
		shapes.add(shuffle);
		if (isRunningGame())
			timeLeft=maxTimeLeft;
		// Shows the short help only during the first few plays.
		if (mGameView.mApp.play_counter<5)
			showToast(mContext.getString(R.string.shorthelp));
	}

	/**
     * Restores game state from the indicated Bundle. Typically called when
     * the Activity is being restored after having been previously
     * destroyed.
     *
     * @param savedState Bundle containing the game state
     */
    public synchronized void restoreState(Bundle savedState) {
        synchronized (mSurfaceHolder) {
        	super.restoreState(savedState);
        	
        	sides= savedState.getFloat("sides");
        	down=savedState.getFloat("down");
        	difficultyLevel=savedState.getInt("difficultyLevel");
        	xTile=savedState.getInt("xTile");
        	yTile=savedState.getInt("yTile");
        	starDown=savedState.getBoolean("starDown");
        	// Board entries use the keys "tiles"+i+j, e.g. "tiles07" for column 0, row 7;
        	// single-digit indices keep the keys distinct.
        	tiles=new Tile[8][8];
        	for (int i=0;i<8;i++)
        		for (int j=0;j<8;j++)
        			tiles[i][j]=(Tile)savedState.getSerializable("tiles"+i+j);
        	
        	for (int i=0;i<4;i++)
        		ScoreTiles[i]=(Tile)savedState.getSerializable("ScoreTiles"+i);
        	
        	maxGravity=savedState.getFloat("maxGravity");
        	oldTicks=savedState.getFloat("oldTicks");
        	canShuffle=savedState.getBoolean("canShuffle");
        	starGravity=savedState.getFloat("starGravity");
        	starPathLength=savedState.getFloat("starPathLength");
        	numTilesTaken=savedState.getInt("numTilesTaken");
        	selectedTile=(Tile)savedState.getSerializable("selectedTile");
        	selectedI=savedState.getInt("selectedI");
        	selectedJ=savedState.getInt("selectedJ");
        	// Points selectedTile at the board tile in the same position, because the restored
        	// selection can be a separate object and removeIJ tells tiles apart by identity.
        	if (selectedTile!=null)
	        	for (Tile[] t1:tiles){
	        		for (Tile t:t1){
	        			if (selectedTile.x==t.x && selectedTile.y==t.y)
	        				selectedTile=t;
	        		}
	        	}
        	
        	
        	star=(Tile)savedState.getSerializable("star");
        	shuffle=(Tile)savedState.getSerializable("shuffle");
        	scoreDigits=savedState.getIntArray("scoreDigits");
        
        	// The draw list is rebuilt from the restored objects, so hiding a board tile also
        	// hides what is drawn.
        	shapes.clear();
			shapes.add(star);
			shapes.add(shuffle);
			for (Tile t:ScoreTiles){
				shapes.add(t);
			}
			for (Tile t1[]:tiles){
				for (Tile t:t1){
					shapes.add(t);
				}
			}

			oppScore=savedState.getFloat("oppScore");
			prewinMove=savedState.getFloat("prewinMove");
        	prewinUp=savedState.getBoolean("prewinUp");
        	
        }
    
    }

    /**
     * Dump game state to the provided Bundle. Typically called when the
     * Activity is being suspended.
     *
     * @return Bundle with this view's state
     */
    public Bundle saveState(Bundle map) {
        synchronized (mSurfaceHolder) {
            // A null map is returned as it is, with nothing saved.
            if (map != null) {
            	super.saveState(map);
            	
                // These keys must match those read in restoreState; a new field needs an entry in
                // both.
                map.putFloat("sides", sides);
            	map.putFloat("down",down);
            	map.putInt("difficultyLevel", difficultyLevel);
            	map.putInt("xTile",xTile);
            	map.putInt("yTile",yTile);
            	map.putBoolean("starDown",starDown);
            	for (int i=0;i<8;i++)
            		for (int j=0;j<8;j++)
            			map.putSerializable("tiles"+i+j, tiles[i][j]);
            	
            	for (int i=0;i<4;i++)
            		map.putSerializable("ScoreTiles"+i, ScoreTiles[i]);
            		
            	map.putFloat("maxGravity", maxGravity);
            	map.putFloat("oldTicks", oldTicks);
            	map.putBoolean("canShuffle",canShuffle);
            	map.putFloat("starGravity",starGravity);
            	map.putFloat("starPathLength", starPathLength);
            	map.putInt("numTilesTaken", numTilesTaken);
            	map.putSerializable("selectedTile",selectedTile);
            	map.putInt("selectedI",selectedI);
            	map.putInt("selectedJ",selectedJ);
            	map.putSerializable("star", star);
            	map.putSerializable("shuffle", shuffle);
            	map.putIntArray("scoreDigits", scoreDigits);
            	map.putFloat("oppScore",oppScore);
            	map.putFloat("prewinMove",prewinMove);
            	map.putBoolean("prewinUp", prewinUp);
            }
            return map;
        }
    }
    
    /**
     * Takes effect at the next setupBeginning and also selects the high-score file that
     * getHighscore reads.
     */
    public void setDifficulty(Integer diff){
    	difficultyLevel=diff;
 
    }

   
    public void onBackgroundSetup(){
    }
    
	@Override
	public void onBackgroundDraw(Canvas canvas) {
		
	}
	
	
	/**
	 * Draws, over the superclass drawing, the overlays for pause, the end animation, re-entry and
	 * the result, then the ready, start and pause tiles and any rolling text.
	 */
	@Override
	protected void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		if (canvas != null) {
			
            if (mMode==STATE_PAUSE)
            	canvas.drawBitmap(mBackgroundImage, 0, 0, null);
            
            if (mMode==STATE_PREWIN){
            	if (showInter)
            		canvas.drawText(mGameView.mApp.getString(R.string.commercial), mCanvasWidth/2-mTextWidth_CommercialTime/2,mCanvasHeight/2-mCanvasHeight/40, textPaint);
            	if (mGameView.mApp.mOppIcon!=null&&mGameView.mApp.mMyIcon!=null){
            		// While the icons slide in, mine enters from the left edge and the opponent's
            		// from the right. After the turn, the higher scorer's icon stays at the centre
            		// and the other slides back out; on a draw both stay.
            		if (prewinUp){
		            	canvas.drawBitmap(mGameView.mApp.mMyIcon, -mGameView.mApp.mMyIcon.getWidth()+prewinMove,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), -mGameView.mApp.mMyIcon.getWidth()+prewinMove, mCanvasHeight/2+mGameView.mApp.mMyIcon.getHeight(), textPaintSmall);
						canvas.drawBitmap(mGameView.mApp.mOppIcon,mCanvasWidth-prewinMove,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth-prewinMove,mCanvasHeight/2+mGameView.mApp.mOppIcon.getHeight(), textPaintSmall);
            		} else if (getScore()==oppScore){
            			canvas.drawBitmap(mGameView.mApp.mMyIcon, mCanvasWidth/2-mGameView.mApp.mMyIcon.getWidth(),mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), mCanvasWidth/2-textPaintSmall.measureText(mGameView.mApp.mMe.getDisplayName()), mCanvasHeight/2+mGameView.mApp.mMyIcon.getHeight(), textPaintSmall);
						canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth/2,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth/2,mCanvasHeight/2+mGameView.mApp.mOppIcon.getHeight(), textPaintSmall);
            		}else if (getScore()>oppScore){
		            	canvas.drawBitmap(mGameView.mApp.mMyIcon, mCanvasWidth/2-mGameView.mApp.mMyIcon.getWidth(),mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), mCanvasWidth/2-textPaintSmall.measureText(mGameView.mApp.mMe.getDisplayName()), mCanvasHeight/2+mGameView.mApp.mMyIcon.getHeight(), textPaintSmall);
						canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth-prewinMove,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth-prewinMove,mCanvasHeight/2+mGameView.mApp.mOppIcon.getHeight(), textPaintSmall);
            		} else {
            			canvas.drawBitmap(mGameView.mApp.mMyIcon, -mGameView.mApp.mMyIcon.getWidth()+prewinMove,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(),-textPaintSmall.measureText(mGameView.mApp.mMe.getDisplayName())+prewinMove, mCanvasHeight/2+mGameView.mApp.mMyIcon.getHeight(), textPaintSmall);
		            	canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth/2,mCanvasHeight/2,null);
		            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth/2,mCanvasHeight/2+mGameView.mApp.mOppIcon.getHeight(), textPaintSmall);
		            }
            	}
            }
            if (mMode==STATE_MULTIGAMEREENTRY){
            	canvas.drawText(mGameView.mApp.getString(R.string.reentry), mCanvasWidth/2-textPaint.measureText(mGameView.mApp.getString(R.string.reentry))/2,mCanvasHeight/2-mCanvasHeight/40, textPaint);
            }
            if (mMode==STATE_WIN){
            	            		
            		// Same icon layout as in the end animation, with the name width and text rows
            		// computed once.
            		if (mGameView.mApp.mOppIcon!=null&&mGameView.mApp.mMyIcon!=null){
            			int myAppTextY=mCanvasHeight/2+mGameView.mApp.mMyIcon.getHeight();
            			int oppAppTextY=mCanvasHeight/2+mGameView.mApp.mOppIcon.getHeight();
            			float myTextWidth=textPaintSmall.measureText(mGameView.mApp.mMe.getDisplayName());
	            		if (prewinUp){
			            	canvas.drawBitmap(mGameView.mApp.mMyIcon, -mGameView.mApp.mMyIcon.getWidth()+prewinMove,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), -myTextWidth+prewinMove, myAppTextY, textPaintSmall);
							canvas.drawBitmap(mGameView.mApp.mOppIcon,mCanvasWidth-prewinMove,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth-prewinMove,oppAppTextY, textPaintSmall);
	            		} else if (getScore()==oppScore){
	            			canvas.drawBitmap(mGameView.mApp.mMyIcon, mCanvasWidth/2-mGameView.mApp.mMyIcon.getWidth(),mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), mCanvasWidth/2-myTextWidth, myAppTextY, textPaintSmall);
							canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth/2,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth/2,oppAppTextY, textPaintSmall);
	            		}else if (getScore()>oppScore){
		            		canvas.drawBitmap(mGameView.mApp.mMyIcon, mCanvasWidth/2-mGameView.mApp.mMyIcon.getWidth(),mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(), mCanvasWidth/2-myTextWidth, myAppTextY, textPaintSmall);
							canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth-prewinMove,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth-prewinMove,oppAppTextY, textPaintSmall);
	            		} else {
	            			canvas.drawBitmap(mGameView.mApp.mMyIcon, -mGameView.mApp.mMyIcon.getWidth()+prewinMove,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mMe.getDisplayName(),-myTextWidth+prewinMove, myAppTextY, textPaintSmall);
			            	canvas.drawBitmap(mGameView.mApp.mOppIcon, mCanvasWidth/2,mCanvasHeight/2,null);
			            	canvas.drawText(mGameView.mApp.mOpponent.getDisplayName(), mCanvasWidth/2,oppAppTextY, textPaintSmall);
			            }
            		}
	            	// The margin is the rounded score difference, e.g. 1240 against 1100 appends
	            	// 140 to the win text.
	            	if (getScore()==oppScore){
	            		String result=mGameView.mApp.getString(R.string.gamedraw);
		            	canvas.drawText(result, mCanvasWidth/2-textPaint.measureText(result)/2,mCanvasHeight/2-mCanvasHeight/40, textPaint);
	            	} else if (getScore()<oppScore){
		            	String result=mGameView.mApp.getString(R.string.gamelose)+Math.round(oppScore-getScore());
		            	canvas.drawText(result, mCanvasWidth/2-textPaint.measureText(result)/2,mCanvasHeight/2-mCanvasHeight/40, textPaint);
	            	} else {
		            	String result=mGameView.mApp.getString(R.string.gamewin)+Math.round(getScore()-oppScore);
		            	canvas.drawText(result, mCanvasWidth/2-textPaint.measureText(result)/2,mCanvasHeight/2-mCanvasHeight/40, textPaint);
	            	}
            }
       
            if (readyTile!=null)
            	readyTile.draw(canvas);
            if (startTile!=null)
            	startTile.draw(canvas);
            if (pauseTile!=null)
            	pauseTile.draw(canvas);
            
            
            // Rolling text advances with ticks and is dropped once its showing window has passed.
            if (rollingText!=null){
            	rollingText.update(ticks);
            	if (rollingText.isShowing(ticks))
            		rollingText.draw(canvas);
            	else
            		rollingText=null;
            }
		}
	}
	
	@Override
	protected String getWinString(){
		String winString;
		// A negative score gets a fixed text and no tile award. Otherwise the award is twice the
		// number of tiles this player took since the last award, so a game counts once.
		if (getScore()<0){
			winString="Yikes!!!";
		}else{
			addAward("tile",numTilesITook*2);
			numTilesITook=0;
			winString=mContext.getString( R.string.mode_win );
		}
		return (winString);
	}
	
	/**
	 * Reads one float from a private file whose name joins HIGHSCORE_FILE, the difficulty and
	 * isRunningGame(), e.g. "highscore2true". A missing file gives 0, and a failed read also
	 * leaves 0.
	 */
	@Override
	public float getHighscore()
    {
    	ObjectInputStream ois = null;
    	FileInputStream fis = null;
    	float hs=0;
    	try
        {
			fis = mContext.openFileInput(HIGHSCORE_FILE+difficultyLevel+isRunningGame());
        	ois = new ObjectInputStream(fis);
        	hs=ois.readFloat();
        	
        }
        catch (FileNotFoundException fe)
        {
        	return 0;
        }
        catch (IOException e)
        {
        	
        } finally {
        	// Closing the ObjectInputStream also closes the file stream beneath it, so the file
        	// stream is closed directly only when the object stream was never built.
        	if (ois != null)
        		try
        		{
        			ois.close();
        		} catch (IOException f) {}
        	else if (fis != null)
        		try
        		{
        			fis.close();
        		} catch (IOException f) {};
        }
        return hs;
    }
	
	
	/**
	 * Awards and toasts are passed to mHandler as Bundle messages, keyed "award" with an optional
	 * "value", or "toast", rather than being acted on here.
	 */
	protected void addAward(String award) {
		addAward(award,null);
	}
	private void addAward(String award, Integer value){
		Message msg = mHandler.obtainMessage();
	    Bundle b = new Bundle();
	    b.putString("award", award);
	    if (value!=null)
	    	b.putInt("value",value.intValue());
	    msg.setData(b);
	    mHandler.sendMessage(msg);
	}
	private void showToast(String str){
		Message msg = mHandler.obtainMessage();
	    Bundle b = new Bundle();
	    b.putString("toast", str);
	    msg.setData(b);
	    mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Only finger-down events count. Math.round(v+0.5)-1 equals floor(v): with offsetLeft 12 and
	 * xTile 36, x=48 gives 36/37+0.5≈1.47, which rounds to 1, so column 0; x=49 gives 1.5, which
	 * rounds to 2, so column 1. Touches left of the board give negative columns, which removeIJ
	 * treats as the left end.
	 */
	@Override
	public void actionOnTouch(MotionEvent event){
		synchronized (this) {
		if (event.getAction()==MotionEvent.ACTION_DOWN){
				float touchX=event.getX();
				float touchY=event.getY();
				int i = Math.round((touchX-offsetLeft)/(xTile+1)+0.5f)-1;
				int j = Math.round((touchY-down-offsetTop)/(yTile+1)+0.5f)-1;
				removeIJ(i,j,true);
			}
		}
	}
	
	/**
	 * Applies a pair taken by the opponent, given as two board positions from a received message.
	 * Out-of-range positions are ignored and a local selection on either tile is dropped. The pair
	 * counts toward the 32 only when both tiles were still visible, so a repeated message is not
	 * counted twice.
	 */
	public void removeIJopp(int i,int j,int i3,int j3){
		synchronized (this) {
		if (!isOnBoard(i,j) || !isOnBoard(i3,j3))
			return;
		if (selectedTile!=null && ((selectedI==i && selectedJ==j)||(selectedI==i3 && selectedJ==j3))){
			tiles[selectedI][selectedJ].setSelected(false);
			selectedTile=null;
		}
		if (tiles[i][j].isVisible() && tiles[i3][j3].isVisible())
			numTilesTaken++;
		tiles[i][j].setVisible(false);
		tiles[i3][j3].setVisible(false);
		if (numTilesTaken==32)
			multiGameFinished();
		}
	}
	
	private boolean isOnBoard(int i,int j){
		return i>=0 && i<tiles.length && j>=0 && j<tiles[i].length;
	}
	
	/**
	 * Returns true when no two row-end tiles share a rune, meaning no pair is open. The ends are
	 * each row's leftmost and rightmost visible tiles; a row's last tile is added twice but kept
	 * once by the set. Ends with runes A, B, A give false at the A-A pair, and an empty board
	 * gives false, which stops the shuffle loops.
	 */
	private boolean needsShuffle(){
		boolean ret=false;
		HashSet<Tile> endTiles=new HashSet<Tile>();
		for (int j=0;j<8;j++){
			for (int i=0;i<8;i++){
				if (tiles[i][j].isVisible()){
					endTiles.add(tiles[i][j]);
					break;
				}
			}
			for (int i=7;i>=0;i--){
				if (tiles[i][j].isVisible()){
					endTiles.add(tiles[i][j]);
					break;
				}
			}
		}
		if (endTiles.size()!=0){
			ret=true;
			Tile[] endArray=new Tile[endTiles.size()];
			Tile[] endArrayFilled=endTiles.toArray(endArray);
			for (int i=0;i<endTiles.size()-1;i++){
				for (int j=i+1;j<endTiles.size();j++){
					if (endArrayFilled[i].rune==endArrayFilled[j].rune){
						ret=false;
						return ret;
					}
				}
			}
		}
		return ret;
		
	}
	/**
	 * Handles a pick at column i of row j. Only a row's outer visible tiles can be picked: a
	 * column at or left of the leftmost picks the leftmost, one at or right of the rightmost picks
	 * the rightmost, and one between them does nothing. Example: with columns 2 to 5 visible, i=1
	 * picks 2, i=3 is ignored and i=7 picks 5.
	 */
	public void removeIJ(int i,int j,boolean ownClick){
		synchronized (this) {
			if (j<8 & j>=0){
				//first find possible i range that is valid
				int minI=0,maxI=0;
				boolean start=true;
				for (int ii=0;ii<8;ii++){
					if (!tiles[ii][j].isVisible()&start)
						minI++;
					else
						start=false;
					if (!start & tiles[ii][j].isVisible())
						maxI=ii;
				}

				if (maxI>=minI){
					if (i<=minI)
						maxI=minI;
					else if (i<maxI)
						return;

					// A first pick is only highlighted. A second pick of another tile with the
					// same rune removes both; any other second pick, including the same tile
					// again, moves the highlight to it.
					if (selectedTile==null){
						tiles[maxI][j].setSelected(true);
						selectedTile=tiles[maxI][j];
						selectedI=maxI;
						selectedJ=j;
					}else{
						boolean sameRune,otherTile;
						sameRune=selectedTile.rune==tiles[maxI][j].rune;
						otherTile=(selectedTile!=tiles[maxI][j]);
						if (sameRune & otherTile)
						{
							numTilesTaken++;
							numTilesITook++;
							selectedTile.setVisible(false);
							selectedTile=null;
							tiles[maxI][j].setVisible(false);
							canShuffle=false;
							// The bonus is 200 while the star is still rising from the last match;
							// otherwise it is 50 plus up to 150 by the star's height. For example,
							// path 430 and y 215 give 50+75=125, and only 50 at the bottom. The
							// star is then thrown up at six times its fall speed.
							if (star.dy<0){
								addScore(200);
							}else {
								addScore(50+Math.round(150*(starPathLength-star.y)/starPathLength));
							}
							star.dy=-starGravity*6;
							if (shuffle.isVisible())
								shuffle.setVisible(false);
							
							// The message carries the first pick's indices, still held in
							// selectedI and selectedJ, then the second pick's indices and the
							// rounded score. A null pointer or illegal state from the send marks
							// the opponent as gone; manageShuffle runs only after a send that did
							// not throw.
							if (mGameView.mApp.mRoomId!=null && mGameView.mApp.mOpponent!=null){
									try{
										Games.RealTimeMultiplayer.sendReliableMessage(RunesActivity.mGoogleApiClient, null,Utils.PositionsToByteArray(selectedI,selectedJ,maxI,j,Math.round(getScore())),
										mGameView.mApp.mRoomId, mGameView.mApp.mOpponent.getParticipantId());
										manageShuffle();
									}catch(NullPointerException npe){
										oppLeftRoom=true;
									}catch(IllegalStateException ise){
										Log.e("Rune Escape - GPS", ise.getMessage());
										oppLeftRoom=true;
									}
							}
							if (numTilesTaken==32)
								multiGameFinished();
						}else{
							selectedTile.setSelected(false);
							selectedTile=tiles[maxI][j];
							selectedTile.setSelected(true);
							selectedI=maxI;
							selectedJ=j;
						}
					}
				}
			}
		}
	}// end remove
	

	/**
	 * Shuffles until a pair is open at the row ends, sending one shuffle message to the opponent
	 * per shuffle, and shows the shuffled text once if any shuffle happened. A failed send marks
	 * the opponent as gone, but the loop goes on until needsShuffle is false.
	 */
	public void manageShuffle(){
		boolean shuffled=false;
		while (needsShuffle()){
			shuffle();
			shuffled=true;
			try{Games.RealTimeMultiplayer.sendReliableMessage(RunesActivity.mGoogleApiClient, null,Utils.ShuffleToByteArray(),
			mGameView.mApp.mRoomId, mGameView.mApp.mOpponent.getParticipantId());
			}catch(NullPointerException npe){
			oppLeftRoom=true;
			}catch(IllegalStateException ise){
				Log.e("Rune Escape - GPS", ise.getMessage());
			oppLeftRoom=true;
			}
		};
		if (shuffled)
			createShuffledText();
	}
	
	/**
	 * The text runs from the current tick to 2000 ticks later at mid height and replaces any
	 * rolling text already showing.
	 */
	public void createShuffledText(){
		synchronized (this) {
			rollingText=new RollingAd(mGameView.mApp.getString(R.string.shuffle),null,Math.round(ticks),Math.round(ticks+2000),mCanvasHeight/2,false);
		}
	}
	
	
	/**
	 * Ends the match: every shape in the draw list is hidden, a challenge award is sent only when
	 * this player is strictly ahead, and STATE_PREWIN starts the icon animation in updatePhysics.
	 */
	public void multiGameFinished(){
		for (Shape s:shapes){
			s.setVisible(false);
		}
		
		if (oppScore<getScore()){
			addAward("challenge");	
		}
		multiGameFinished=true;
		setState(STATE_PREWIN,"");
		setMessageTiles();
	}
	

	/**
	 * Deals the visible tiles again among the same visible cells, so hidden cells and each row's
	 * end positions stay put and only the runes there change. Each moved tile gets the pixel
	 * position of its new cell, and highlights are cleared through the field.
	 */
	public void shuffle(){
		synchronized (this) {	
		ArrayList<Tile> shuffleTile=new ArrayList<Tile>();
		for (int i=0;i<8;i++)
			for (int j=0;j<8;j++)
				if (tiles[i][j].isVisible()){
					shuffleTile.add(tiles[i][j]);
					tiles[i][j].selected=false;
				}
		for (int i=0;i<8;i++)
			for (int j=0;j<8;j++)
				if (tiles[i][j].isVisible()){
					Tile moved=shuffleTile.remove(random.nextInt(shuffleTile.size()));
					moved.x=(xTile+1)*i+offsetLeft;
					moved.y=(yTile+1)*j+down+offsetTop;
					tiles[i][j]=moved;
				}
		// The selection goes with the highlights.
		selectedTile=null;
		}
	}
	
	/**
	 * Adds to the score and refreshes the four digit tiles; while canShuffle is set, the last
	 * digit tile shows the shuffle symbol instead of the units digit.
	 */
	public void addScore(int add){
		updateScore(add);
		setScoreTiles(Math.round(getScore()),scoreDigits,ScoreTiles);
		if (!canShuffle)
			ScoreTiles[3].rune=ShapeUtil.numbers+scoreDigits[0];
		else	
			ScoreTiles[3].rune=ShapeUtil.shuffle;
	}
	
	/**
	 * Splits the value into four decimal digits for the score tiles, e.g. 2357 gives holder = {7,
	 * 5, 3, 2}. The integer divisions truncate, and the value is taken to lie between 0
	 * and 9999.
	 */
	private void setScoreTiles(int value,int[] holder,Tile[] ScoreTiles){
		int i1,i2;
		holder[3]=value/1000;
		i1=value-holder[3]*1000;
		holder[2]=i1/100;
		i2=i1-holder[2]*100;
		holder[1]=i2/10;
		holder[0]=i2-holder[1]*10;
		// Tile 0 is leftmost, so it shows the thousands and tile 3 shows the units.
		ScoreTiles[0].rune=ShapeUtil.numbers+holder[3];
		ScoreTiles[1].rune=ShapeUtil.numbers+holder[2];
		ScoreTiles[2].rune=ShapeUtil.numbers+holder[1];
		ScoreTiles[3].rune=ShapeUtil.numbers+holder[0];
	}
	/* Callback invoked when the surface dimensions change. */
    public void setSurfaceSize(int width, int height) {
        super.setSurfaceSize(width, height);

        //determine size of tiles
        xTile=Math.round((float)width/9f);
        yTile=Math.round((1.35135f*xTile));
		down=(height-yTile-(yTile+1)*8)/2+yTile;
		offsetTop=Math.round(((float)height/standardHeight)*(standardDown-50f));
		offsetLeft=Math.round(((float)width-(xTile+1)*8)/2f);
    }

    /**
     * Moves the star and the players' icons based on the passage of
     * time and switches to the result screen when the icons are back.
     */
    protected void updatePhysics() {
    	super.updatePhysics();
        if (mMode==STATE_RUNNING){
			// Once the rising star reaches y 0, it is clamped there and falls again at
			// starGravity.
			if (star.dy<=0 & star.y<=0)
			{
				star.y=0;
				star.dy=starGravity;
			}
			// On reaching the bottom while falling, the star stops, starDown is set and the
			// shuffle tile appears.
			if (star.y>=mCanvasHeight-star.height && star.dy>0)
			{
				star.y=(float)(mCanvasHeight-star.height);
				star.dy=0;
				starDown=true;
				shuffle.setVisible(true);
			}
		}
        if (mMode==STATE_PREWIN){
        	if (mGameView.mApp.mOppIcon!=null&&mGameView.mApp.mMyIcon!=null){
        		// Both icons slide in by 0.5 pixels per tick until they reach half the width, then
        		// slide back. Once they have moved past the start, STATE_WIN shows the result.
        		// Without both icons STATE_WIN is entered at once.
        		if (prewinUp){
        			prewinMove+=(ticks-oldTicks)*0.5;
        		} else
        			prewinMove-=(ticks-oldTicks)*0.5;
        		oldTicks=ticks;
        		if (prewinMove>=mCanvasWidth/2)
        			prewinUp=false;
        		
        		if ((prewinMove<0)){
        			setState(STATE_WIN,mContext.getString(R.string.touchscreen));
        		}
        		
        	}else setState(STATE_WIN,mContext.getString(R.string.touchscreen));
        }
    	// Keeping oldTicks current in every mode means the first animation frame moves by one
    	// frame's ticks, not by the time the whole game took.
    	oldTicks=ticks;
    }

}
