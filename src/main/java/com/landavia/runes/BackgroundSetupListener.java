package com.landavia.runes;

/**
 * Use this interface to apply changes during the background setup process.
 */
public interface BackgroundSetupListener {
	
	/**
	 * Called when the background is set up.
	 */
	public void onBackgroundSetup();
}
