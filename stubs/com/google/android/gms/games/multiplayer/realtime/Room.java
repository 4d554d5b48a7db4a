// Stand-in for a Google Play Games real-time room of two: the local player and one opponent.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.Arrays;
import java.util.List;

public final class Room {
	private final String roomId;
	private final String localPlayerId;
	private final Participant local;
	private final Participant opponent;

	Room(String roomId, String localPlayerId, Participant local, Participant opponent) {
		this.roomId = roomId;
		this.localPlayerId = localPlayerId;
		this.local = local;
		this.opponent = opponent;
	}

	public String getRoomId() {
		return roomId;
	}

	public List<Participant> getParticipants() {
		return Arrays.asList(local, opponent);
	}

	/** The participant id of the given player in this room; null when the player is not in it. */
	public String getParticipantId(String playerId) {
		return localPlayerId.equals(playerId) ? local.getParticipantId() : null;
	}
}
