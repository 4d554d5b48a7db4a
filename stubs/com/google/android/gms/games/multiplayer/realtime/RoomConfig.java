// Stand-in for Google Play Games' room settings: who is told of the room and of its messages, and
// the invitation to accept (none: an auto-matched room).
package com.google.android.gms.games.multiplayer.realtime;

public final class RoomConfig {
	final RoomUpdateListener roomUpdateListener;
	final RealTimeMessageReceivedListener messageReceivedListener;
	final String invitationId;

	public RoomConfig(RoomUpdateListener roomUpdateListener,
			RealTimeMessageReceivedListener messageReceivedListener, String invitationId) {
		this.roomUpdateListener = roomUpdateListener;
		this.messageReceivedListener = messageReceivedListener;
		this.invitationId = invitationId;
	}
}
