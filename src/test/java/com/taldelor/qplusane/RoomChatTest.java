package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.FilePacket;
import com.app.client.net.packet.response.RankPacket;
import com.chat.sdk.core.net.Connection;
import com.client.sdk.api.net.packet.TimedBytesPacket;
import com.client.sdk.api.net.packet.TimedLongPacket;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms through the chat extension against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
	private ChatFixture chat;

	@Before
	public void setUp() throws Exception {
		chat = new ChatFixture();
		chat.login("alice");
	}

	@After
	public void tearDown() throws Exception {
		chat.close();
	}

	@Test
	public void enterRoomOfTheFileOnly() throws Exception {
		assertEquals(false, chat.host.value("isRoomEntered", 1));
		assertEquals(true, chat.host.value("enterRoom", 1));
		// await takes this event and the ones before it, so the next await sees only later events.
		assertEquals("{\"isSuccessful\":true,\"roomID\":1}", chat.host.await("onEnterRoom", 10).level);
		assertEquals(true, chat.host.value("isRoomEntered", 1));

		// A refused room is reported through onEnterRoom with isSuccessful false; what enterRoom
		// returned is not checked here.
		chat.host.call("enterRoom", 99);
		assertEquals("{\"isSuccessful\":false,\"roomID\":99}", chat.host.await("onEnterRoom", 10).level);
		assertEquals(false, chat.host.value("isRoomEntered", 99));
	}

	@Test
	public void leaveRoom() throws Exception {
		chat.enterRoom(2);
		assertEquals(true, chat.host.value("leaveRoom", 2));
		assertEquals("{\"isSuccessful\":true,\"roomID\":2}", chat.host.await("onLeaveRoom", 10).level);
		assertEquals(false, chat.host.value("isRoomEntered", 2));
	}

	@Test
	public void sendTextToRoomReachesTheOtherMember() throws Exception {
		// bob enters room 1 and waits for its reply before alice enters, so alice's message has a
		// member to reach.
		try (Peer bob = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "bob")) {
			bob.send(((TimedLongPacket) Command.C2U_REQ_ENTER_ROOM.create()).writeTimedLong(1));
			assertEquals(0, bob.await(RankPacket.class).getResult());
			chat.enterRoom(1);

			JSONObject sent = new JSONObject((String) chat.host.value("sendTextToRoom", 1, "hello"));
			assertEquals("hello", sent.getString("text"));
			assertEquals("alice", sent.getString("senderID"));
			assertEquals("1", sent.getString("receiverID"));
			// Event codes are matched by containment, so the full prefix keeps another
			// onSendMessage event from being taken instead.
			JSONObject result = new JSONObject(chat.host.await("QPlusEventRoom::onSendMessage", 10).level);
			assertTrue(result.getBoolean("isSuccessful"));
			FilePacket got = bob.await(FilePacket.class);
			assertEquals(1, got.getRoomId());
			assertEquals("alice", new String(got.getSender(), StandardCharsets.UTF_8));
			assertEquals("hello", new String(got.getContent(), StandardCharsets.UTF_8));

			byte[] text = "hi".getBytes(StandardCharsets.UTF_8);
			bob.send(((TimedBytesPacket) Command.C2U_REQ_ROOM_SENDMSG.create()).writeTimedBytes(1, 0, text, text.length));
			JSONObject received = new JSONObject(chat.host.await("QPlusEventRoom::onReceiveMessage", 10).level)
					.getJSONObject("message");
			assertEquals("hi", received.getString("text"));
			assertEquals("bob", received.getString("senderID"));
		}
	}

	@Test
	public void errorPacketOneDropsTheSessions() throws Exception {
		chat.enterRoom(3);
		// ErrorPacket 1 is fed straight into the client's connection, with no server involved.
		Connection.getInstance().receive(new ErrorPacket(1));
		// Polls for up to 10 s, since the rooms may be dropped after receive returns.
		long end = System.nanoTime() + 10_000_000_000L;
		while (Boolean.TRUE.equals(chat.host.value("isRoomEntered", 3)) && System.nanoTime() < end) {
			Thread.sleep(10);
		}
		assertFalse((Boolean) chat.host.value("isRoomEntered", 3));
	}
}
