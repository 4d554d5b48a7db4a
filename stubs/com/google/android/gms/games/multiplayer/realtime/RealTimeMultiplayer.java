// Stand-in for Google Play Games' real-time multiplayer service. No game server is reached: a
// room is connected at once with one stand-in opponent, every message this side sends is kept in
// sent, and a test plays the opponent through deliver(). opponentId (settable by a test) decides
// which side has the smaller participant id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealTimeMultiplayer {
	public static final int STATUS_OK = 0;

	public final List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
	public String opponentId = "p_remote";
	private RoomConfig config;
	private Room room;
	private int rooms = 0;

	/** Opens an auto-matched room, or joins the inviter's room when the config names an invitation. */
	public void create(GoogleApiClient client, RoomConfig config) {
		String playerId = Games.Players.getCurrentPlayerId(client);
		Participant opponent = new Participant(opponentId, "Opponent");
		for (Invitation invitation : Games.Invitations.loadInvitations(client)) {
			if (invitation.getInvitationId().equals(config.invitationId)) {
				Games.Invitations.pending.remove(invitation);
				opponent = invitation.getInviter();
			}
		}
		this.config = config;
		room = new Room("room_" + (++rooms), playerId,
				new Participant("p_local", client.getPlayerName()), opponent);
		config.roomUpdateListener.onRoomConnected(STATUS_OK, room);
	}

	public void leave(GoogleApiClient client, String roomId) {
		room = null;
		config = null;
	}

	public int sendReliableMessage(GoogleApiClient client, Object callback, byte[] data,
			String roomId, String recipientParticipantId) {
		check(client, roomId);
		sent.add(data.clone());
		return sent.size();
	}

	public int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId,
			String recipientParticipantId) {
		check(client, roomId);
		sent.add(data.clone());
		return STATUS_OK;
	}

	/** Test hook: the opponent sends data to this side. */
	public void deliver(byte[] data) {
		Participant opponent = room.getParticipants().get(1);
		config.messageReceivedListener.onRealTimeMessageReceived(
				new RealTimeMessage(opponent.getParticipantId(), data));
	}

	private void check(GoogleApiClient client, String roomId) {
		if (!client.isConnected() || room == null || !room.getRoomId().equals(roomId))
			throw new IllegalStateException("not connected to room " + roomId);
	}
}
