package com.chat.session;

import static org.junit.Assert.assertEquals;

import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.response.NamePacket;
import com.login.session.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group packets as the connection hands them to the group dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDispatcherTest {

	@Test
	public void aSendResultWhileLoggedOutIsDropped() {
		// The test depends on loginState starting at 1, which its name treats as logged out.
		assertEquals(1, LoginManager.loginState);
		NamePacket result = new NamePacket();
		// Five bytes: 3, the letters b, o, b, then 0.
		result.receive(new byte[] {3, 'b', 'o', 'b', 0}, 0, 5);
		// There is no assertion; the test passes as long as onPacket throws nothing.
		GroupChatDispatcher.getInstance().onPacket(new PacketEvent(result));
	}
}
