package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.ChunkPacket;
import com.app.client.net.packet.response.SessionPacket;
import com.chat.sdk.core.types.MessageKind;
import com.client.sdk.api.net.packet.TypedBytesPacket;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text between two users through the chat extension against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {
	private ChatFixture chat;

	@Before
	public void setUp() throws Exception {
		// Each test logs alice in itself: the offline test needs her logged out at first.
		chat = new ChatFixture();
	}

	@After
	public void tearDown() throws Exception {
		chat.close();
	}

	/**
	 * Builds the raw text request a peer sends; the first argument is the recipient's user ID.
	 */
	private static TypedBytesPacket text(String to, String text) {
		return ((TypedBytesPacket) Command.C2U_REQ_SHORT_MSG.create()).writeTypedBytes(to, MessageKind.EMT_TEXT,
				text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sendTextToUserReachesThePeer() throws Exception {
		chat.login("alice");
		try (Peer bob = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "bob")) {
			JSONObject sent = new JSONObject((String) chat.host.value("sendTextToUser", "bob", "hello"));
			assertEquals("hello", sent.getString("text"));
			assertEquals("bob", sent.getString("receiverID"));
			JSONObject result = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level);
			assertTrue(result.getBoolean("isSuccessful"));
			SessionPacket got = bob.await(SessionPacket.class);
			assertEquals("alice", new String(got.getSender(), StandardCharsets.UTF_8));
			assertEquals("hello", new String(got.getContent(), StandardCharsets.UTF_8));

			bob.send(text("alice", "hi"));
			JSONObject received = new JSONObject(chat.host.await("QPlusEventSingleChat::onReceiveMessage", 10).level)
					.getJSONObject("message");
			assertEquals("hi", received.getString("text"));
			assertEquals("bob", received.getString("senderID"));

			// Sending to oneself returns null rather than a message.
			assertNull(chat.host.value("sendTextToUser", "alice", "to myself"));
		}
	}

	@Test
	public void textToAnOfflineUserIsNoticedAtLogin() throws Exception {
		// bob's text goes out while alice is not logged in; result 0 in the ChunkPacket shows it
		// was accepted before bob leaves.
		try (Peer bob = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "bob")) {
			bob.send(text("alice", "while you were away"));
			assertEquals(0, bob.await(ChunkPacket.class).getResult());
		}
		chat.login("alice");
		// Only that a notice arrives at login is checked, not the text itself.
		assertNotNull(chat.host.await("onNewNotice", 10));
	}
}
