/*
 * Reports achievement progress to Google Play games services through the shared
 * RunesActivity.mGoogleApiClient. The incremental achievements are grouped into five static lists
 * that initLists() fills on first use by an add method; each of those methods increments every id
 * in its group, while the single-id methods unlock one achievement. Every add method returns false
 * without calling the API when the client is null or not connected, and true only means the calls
 * were issued. A separate dirty flag is set by callers and read and cleared by isDirty().
 */
package com.landavia.runes;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {
	// ID's for achievements
	static List<String> easy = new ArrayList<String>();
	static List<String> medi = new ArrayList<String>();
	static List<String> hard = new ArrayList<String>();
	static List<String> tile = new ArrayList<String>();
	static List<String> challenge = new ArrayList<String>();
	static String firstChallenge = "YOUR_ACHIEVEMENT_ID_FIRST_CHALLENGE";
	static String scaryman = "YOUR_ACHIEVEMENT_ID_SCARYMAN";
	static String heart = "YOUR_ACHIEVEMENT_ID_HEART";
	static String star = "YOUR_ACHIEVEMENT_ID_STAR";
	static String goodscore = "YOUR_ACHIEVEMENT_ID_GOODSCORE";
	/**
	 * Does nothing; the lists are filled on demand by the add methods instead.
	 */
	public static void init(){
		
	}

	/**
	 * Starts true, so the first isDirty() call returns true.
	 */
	private static boolean dirty = true;

	public static void setDirty(boolean dirty){
		AchievementManager.dirty = dirty;
	}

	/**
	 * Read and clear: after setDirty(true), two calls in a row return true and then false.
	 */
	public static boolean isDirty(){
		boolean toReturn = dirty;
		dirty = false;
		return toReturn;
	}
	
	/**
	 * Appends to all five lists at once and never clears them. Each add method calls it only when
	 * its own list is empty, and since one call fills every list, it runs once. A second run would
	 * duplicate the ids and double every increment.
	 */
	private static void initLists(){
		easy.add("YOUR_ACHIEVEMENT_ID_EASY_1");
		easy.add("YOUR_ACHIEVEMENT_ID_EASY_2");
		easy.add("YOUR_ACHIEVEMENT_ID_EASY_3");
		easy.add("YOUR_ACHIEVEMENT_ID_EASY_4");
		medi.add("YOUR_ACHIEVEMENT_ID_MEDIUM_1");
		medi.add("YOUR_ACHIEVEMENT_ID_MEDIUM_2");
		medi.add("YOUR_ACHIEVEMENT_ID_MEDIUM_3");
		medi.add("YOUR_ACHIEVEMENT_ID_MEDIUM_4");
		hard.add("YOUR_ACHIEVEMENT_ID_HARD_1");
		hard.add("YOUR_ACHIEVEMENT_ID_HARD_2");
		hard.add("YOUR_ACHIEVEMENT_ID_HARD_3");
		hard.add("YOUR_ACHIEVEMENT_ID_HARD_4");
		tile.add("YOUR_ACHIEVEMENT_ID_TILE_1");
		tile.add("YOUR_ACHIEVEMENT_ID_TILE_2");
		tile.add("YOUR_ACHIEVEMENT_ID_TILE_3");
		challenge.add("YOUR_ACHIEVEMENT_ID_CHALLENGE_1");
		challenge.add("YOUR_ACHIEVEMENT_ID_CHALLENGE_2");
	}

	/**
	 * One call adds 1 to each of the four easy ids, so a single easy completion advances all four
	 * achievements together.
	 */
	public static boolean addEasy(){
		if(easy.size() == 0){
			initLists();
		}
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {

			for(String s:easy)
				Games.Achievements.increment(RunesActivity.mGoogleApiClient,s,1);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addMedi(){
		if(medi.size() == 0){
			initLists();
		}
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {

			for(String s:medi)
				Games.Achievements.increment(RunesActivity.mGoogleApiClient,s,1);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addHard(){
		if(hard.size() == 0){
			initLists();
		}
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {

			for(String s:hard)
				Games.Achievements.increment(RunesActivity.mGoogleApiClient, s, 1);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addChallenge(){
		if(challenge.size() == 0){
			initLists();
		}
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {

			// firstChallenge is unlocked on every call, in addition to incrementing both challenge
			// ids.
			Games.Achievements.unlock(RunesActivity.mGoogleApiClient, firstChallenge);
			for(String s:challenge)
				Games.Achievements.increment(RunesActivity.mGoogleApiClient, s, 1);
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Every tile id advances by the same amount; for example, added = 3 raises all three tile
	 * achievements by 3 steps.
	 */
	public static boolean addTile(int added){
		if(tile.size() == 0){
			initLists();
		}
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {
				for(String s:tile) {
					Games.Achievements.increment(RunesActivity.mGoogleApiClient, s, added);
				}
		}
		else{
			return false;
		}
		return true;
	}

	/**
	 * The unlock-only methods use a fixed id and need no list, so they skip initLists().
	 */
	public static boolean addScaryman(){
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(RunesActivity.mGoogleApiClient,scaryman);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addHeart(){
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(RunesActivity.mGoogleApiClient,heart);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addStar(){
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(RunesActivity.mGoogleApiClient,star);
		}
		else {
			return false;
		}
		return true;
	}

	public static boolean addGoodscore(){
		if(RunesActivity.mGoogleApiClient != null && RunesActivity.mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(RunesActivity.mGoogleApiClient,goodscore);
		}
		else {
			return false;
		}
		return true;
	}

}
