package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chat.sdk.core.crash.CrashHandler;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The chat extension's jobs that need no server: init, setLoginServerAndPort, isRoomEntered. */
@RunWith(RobolectricTestRunner.class)
public class ChatStartTest {

	@Test
	public void initRefusesAnEmptyAppKeyAndSetsUpWithOne() throws Exception {
		TestHost host = new TestHost(new QPlusAPIExtension());
		// With an empty key, init returns null and only logs. Nothing is set up.
		assertEquals(null, host.value("init", ""));
		assertTrue(ShadowLog.getLogsForTag("QPlusAPINative").stream()
				.anyMatch(log -> "appKey is empty!".equals(log.msg)));

		host.value("init", "demo-key");
		// A key makes init install the crash handler as the default handler. It is disabled again
		// so it does not stay on for later tests.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		CrashHandler.getInstance().disable();
	}

	@Test
	public void loginGoesToTheServerAndPortSetAndFailsWhenItHangsUp() throws Exception {
		TestHost host = new TestHost(new QPlusAPIExtension());
		host.value("init", "demo-key");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			host.value("setLoginServerAndPort", "127.0.0.1", server.getLocalPort());
			host.value("login", "alice");
			server.setSoTimeout(10000);
			try (Socket socket = server.accept()) {
				// Reads the 5-byte header of the first packet login writes. Byte 0 must be 0, and
				// bytes 3-4 hold the command code low byte first, 0x0101 here.
				byte[] header = new byte[5];
				new DataInputStream(socket.getInputStream()).readFully(header);
				assertEquals(0, header[0]);
				assertEquals(0x0101, (header[3] & 0xff) | (header[4] & 0xff) << 8);
			}
		}
		// The server closes after the header without answering, so login must end in onLoginFailed
		// within 20 s.
		TestHost.Event failed = host.await("onLoginFailed", 20);
		assertNotNull(failed);
		CrashHandler.getInstance().disable();
	}

	@Test
	public void isRoomEnteredIsFalseBeforeLogin() throws Exception {
		TestHost host = new TestHost(new QPlusAPIExtension());
		assertEquals(false, host.value("isRoomEntered", 1001));
	}
}
