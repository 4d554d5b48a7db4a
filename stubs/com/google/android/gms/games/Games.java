// Stand-in for Google Play Games' entry point: achievements, invitations and real-time rooms are
// kept in this process (see each class); no game server is reached.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Invitations Invitations = new Invitations();
	public static final Players Players = new Players();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	private Games() {
	}
}
