package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.ChunkPacket;
import com.chat.sdk.core.types.MessageKind;
import com.client.sdk.api.net.packet.TypedBytesPacket;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room list, friend and notice jobs through the chat extension against the stand-in HTTP API. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiJobsTest {
	private ChatFixture chat;

	@Before
	public void setUp() throws Exception {
		chat = new ChatFixture();
	}

	@After
	public void tearDown() throws Exception {
		chat.close();
	}

	@Test
	public void reqRoomListGivesTheRoomsOfTheFile() throws Exception {
		chat.login("alice");
		// true only says the request went out. The list itself arrives later in onGetRoomList.
		assertEquals(true, chat.host.value("reqRoomList", 1));
		// The three rooms of the rooms file, in this order.
		assertEquals("{\"roomList\":[{\"roomID\":1,\"roomName\":\"Lobby\",\"roomInfo\":\"Everyone meets here\"},"
				+ "{\"roomID\":2,\"roomName\":\"Trade\",\"roomInfo\":\"Buy and sell\"},"
				+ "{\"roomID\":3,\"roomName\":\"Guild\",\"roomInfo\":\"Members only\"}]}",
				chat.host.await("onGetRoomList", 10).level);
		// With 2 the list is empty, while 1 gave all three rooms.
		chat.host.call("reqRoomList", 2);
		assertEquals("{\"roomList\":[]}", chat.host.await("onGetRoomList", 10).level);
	}

	@Test
	public void reqFriendListGivesTheFriends() throws Exception {
		// Friends are added on the server before login, so the list can only come from the server,
		// in the order added.
		chat.server.getState().friendsOf("alice").add("bob");
		chat.server.getState().friendsOf("alice").add("carol");
		chat.login("alice");
		assertEquals(true, chat.host.value("reqFriendList"));
		assertEquals("{\"friendList\":[\"bob\",\"carol\"]}", chat.host.await("onGetFriendList", 10).level);
	}

	@Test
	public void reqAddFriendAddsAUserTheServerKnows() throws Exception {
		// issueToken makes bob a user the server knows. "nobody" never got one, so adding him
		// fails below.
		chat.server.getState().issueToken("bob");
		chat.login("alice");
		// reqAddFriend returns false here even though the add succeeds. Only onAddFriend tells the
		// outcome.
		assertEquals(false, chat.host.value("reqAddFriend", "bob"));
		assertEquals("{\"friendID\":\"bob\",\"isSuccessful\":true}", chat.host.await("onAddFriend", 10).level);
		chat.host.call("reqFriendList");
		assertEquals("{\"friendList\":[\"bob\"]}", chat.host.await("onGetFriendList", 10).level);

		chat.host.call("reqAddFriend", "nobody");
		assertEquals("{\"friendID\":\"nobody\",\"isSuccessful\":false}", chat.host.await("onAddFriend", 10).level);
	}

	@Test
	public void reqDeleteFriendRemovesAFriendInTheListOnly() throws Exception {
		chat.server.getState().friendsOf("alice").add("bob");
		chat.login("alice");
		assertEquals(true, chat.host.value("reqDeleteFriend", "bob"));
		assertEquals("{\"friendID\":\"bob\",\"isSuccessful\":true}", chat.host.await("onDeleteFriend", 10).level);
		chat.host.call("reqFriendList");
		assertEquals("{\"friendList\":[]}", chat.host.await("onGetFriendList", 10).level);

		// A second delete of the same friend fails, since bob is no longer in the list.
		chat.host.call("reqDeleteFriend", "bob");
		assertEquals("{\"friendID\":\"bob\",\"isSuccessful\":false}", chat.host.await("onDeleteFriend", 10).level);
	}

	@Test
	public void reqNoticeListGivesTextsSentWhileOfflineOnce() throws Exception {
		// bob sends and closes before alice logs in, so the text reaches her only as a stored
		// notice. Result 0 is the server taking it.
		try (Peer bob = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "bob")) {
			bob.send(((TypedBytesPacket) Command.C2U_REQ_SHORT_MSG.create()).writeTypedBytes("alice",
					MessageKind.EMT_TEXT, "while you were away".getBytes(StandardCharsets.UTF_8)));
			assertEquals(0, bob.await(ChunkPacket.class).getResult());
		}
		chat.login("alice");
		// Login announces the stored notice before the list is asked for.
		assertNotNull(chat.host.await("onNewNotice", 10));
		assertEquals(true, chat.host.value("reqNoticeList"));
		JSONArray notices = new JSONObject(chat.host.await("onGetNoticeList", 10).level).getJSONArray("noticeList");
		assertEquals(1, notices.length());
		assertEquals("while you were away", notices.getJSONObject(0).getString("text"));
		assertEquals("bob", notices.getJSONObject(0).getString("senderID"));
		assertEquals(0, notices.getJSONObject(0).getInt("type"));

		// A notice is given only once. The second request gets an empty list.
		chat.host.call("reqNoticeList");
		assertEquals("{\"noticeList\":[]}", chat.host.await("onGetNoticeList", 10).level);
	}

	@Test
	public void listRequestsNeedALogin() throws Exception {
		// Before login, every one of these jobs returns false.
		assertEquals(false, chat.host.value("reqRoomList", 1));
		assertEquals(false, chat.host.value("reqFriendList"));
		assertEquals(false, chat.host.value("reqDeleteFriend", "bob"));
		assertEquals(false, chat.host.value("reqNoticeList"));
	}
}
