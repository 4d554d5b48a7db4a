// Stand-in for Google Play services' API client (sign-in to Google Play Games): no service is
// reached; connect() signs in at once as a local player named by the system property
// "gms.player.name" (the machine's user name when it is not set).
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private boolean connected = false;
	private String playerName;

	private GoogleApiClient() {
	}

	public void connect() {
		playerName = System.getProperty("gms.player.name", System.getProperty("user.name"));
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The signed-in player's name, null before the first connect(). */
	public String getPlayerName() {
		return playerName;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
