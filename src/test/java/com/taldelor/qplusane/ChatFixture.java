package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.login.session.LoginManager;

import java.io.File;
import java.io.IOException;

import standin.chat.ChatServer;
import standin.chat.ServerState;

/** The stand-in chat servers on loopback and the chat extension as a host drives them. */
final class ChatFixture {
	static final String APP_KEY = "test-key";

	final ChatServer server;
	final TestHost host;

	ChatFixture() throws Exception {
		// The login port is read back from the server and never fixed, so the extension gets it
		// below.
		server = new ChatServer(new ServerState(APP_KEY,
				ServerState.readRooms(new File("stubs/standin/chat/rooms.txt")))).start(0, 0, 0);
		host = new TestHost(new QPlusAPIExtension());
		// Points the extension at this server before init and before any login.
		host.call("setLoginServerAndPort", "127.0.0.1", server.getLoginPort());
		host.call("init", APP_KEY);
	}

	/** Logs in and waits for onLoginSuccess. */
	void login(String user) throws Exception {
		host.call("login", user);
		TestHost.Event event = host.await("onLoginSuccess", 10);
		assertNotNull(event);
		assertEquals("{\"isRelogin\":false}", event.level);
	}

	/** Enters a room of the rooms file and waits for onEnterRoom. */
	void enterRoom(int room) throws Exception {
		host.call("enterRoom", room);
		assertEquals("{\"isSuccessful\":true,\"roomID\":" + room + "}", host.await("onEnterRoom", 10).level);
	}

	/** Ends the test logged out, no auto relogin, and the servers stopped. */
	void close() throws Exception {
		// Turned off first, so the logout or the stopped servers cannot start a new login.
		host.call("setAutoRelogin", false);
		// Logout is only called when the state is not 1, which awaitLoggedOut treats as logged
		// out.
		if (LoginManager.loginState != 1) {
			host.call("logout");
		}
		awaitLoggedOut();
		server.stop();
	}

	/** The login thread has ended (login state 1), so the next login is not refused. */
	static void awaitLoggedOut() throws InterruptedException {
		// Polls every 10 ms for at most 10 s (10_000_000_000 ns). The assert fails the test if
		// state 1 is never reached.
		long end = System.nanoTime() + 10_000_000_000L;
		while (LoginManager.loginState != 1 && System.nanoTime() < end) {
			Thread.sleep(10);
		}
		assertEquals(1, LoginManager.loginState);
	}

	/** A port on loopback where nothing listens. */
	static int closedPort() throws IOException {
		// The socket is closed when the method returns, so nothing listens on the port given back.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
