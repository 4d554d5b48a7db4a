// Stand-in for Google Play Games' player lookup: the signed-in local player's id.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		return "player_" + client.getPlayerName();
	}
}
