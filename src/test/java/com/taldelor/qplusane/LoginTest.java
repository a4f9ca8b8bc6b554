package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, logout and relogin through the chat extension against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
	public void loginSucceeds() throws Exception {
		chat.login("alice");
	}

	@Test
	public void wrongAppKeyFailsVerification() throws Exception {
		chat.host.call("init", "wrong-key");
		chat.host.call("login", "alice");
		// A key the server does not accept ends login with error 1.
		assertEquals("{\"error\":1}", chat.host.await("onLoginFailed", 10).level);
	}

	@Test
	public void idOver36BytesIsRefused() throws Exception {
		// 37 characters, one over the 36-byte limit. Login returns null, no login event comes, and
		// the server never issues a token.
		String id = "0123456789012345678901234567890123456";
		assertNull(chat.host.value("login", id));
		assertNull(chat.host.await("QPlusEventGeneral::onLogin", 1));
		assertNull(chat.server.getState().tokenOf(id));
	}

	@Test
	public void noServerFailsWithDisconnect() throws Exception {
		chat.host.call("setLoginServerAndPort", "127.0.0.1", ChatFixture.closedPort());
		chat.host.call("login", "alice");
		// Nothing listens on that port, so login fails with error 3, the same code a dropped
		// session gives below.
		assertEquals("{\"error\":3}", chat.host.await("onLoginFailed", 10).level);
	}

	@Test
	public void logoutEndsSession() throws Exception {
		chat.login("alice");
		chat.host.call("logout");
		// A logout the user asked for reports an empty error.
		assertEquals("{\"error\":\"\"}", chat.host.await("onLogout", 10).level);
	}

	@Test
	public void cancelLoginEndsSession() throws Exception {
		chat.login("alice");
		chat.host.call("cancelLogin");
		assertNotNull(chat.host.await("onLoginCanceled", 10));
	}

	@Test
	public void autoReloginLogsInAgainAndReentersRooms() throws Exception {
		chat.host.call("setAutoRelogin", true);
		chat.login("alice");
		chat.enterRoom(1);
		// The server ends alice's session. With auto relogin the client reports onLogout with
		// error 3, logs in again with isRelogin true, and enters room 1 again unasked.
		chat.server.drop("alice");
		assertEquals("{\"error\":3}", chat.host.await("onLogout", 10).level);
		assertEquals("{\"isRelogin\":true}", chat.host.await("onLoginSuccess", 20).level);
		assertEquals("{\"isSuccessful\":true,\"roomID\":1}", chat.host.await("onEnterRoom", 10).level);
	}

	@Test
	public void sameUserElsewhereForcesLogout() throws Exception {
		chat.login("alice");
		// A second login by alice ends the first session with error 2.
		try (Peer elsewhere = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "alice")) {
			assertEquals("{\"error\":2}", chat.host.await("onLogout", 10).level);
		}
	}
}
