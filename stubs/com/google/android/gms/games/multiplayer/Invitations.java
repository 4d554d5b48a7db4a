// Stand-in for Google Play Games' invitation inbox: the server queues none by itself; a test may
// add invitations to pending, and joining a room takes one out.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class Invitations {
	public final List<Invitation> pending = new ArrayList<Invitation>();

	public List<Invitation> loadInvitations(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
		return new ArrayList<Invitation>(pending);
	}
}
