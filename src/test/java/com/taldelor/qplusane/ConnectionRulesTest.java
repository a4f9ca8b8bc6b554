package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.app.client.net.packet.Command;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.response.AckPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.chat.sdk.core.net.Connection;
import com.chat.sdk.core.net.SocketFactory;
import com.client.sdk.api.net.packet.CounterPacket;
import com.client.sdk.api.net.packet.TimedLongPacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the client's Connection: one waiting request at a time, its reply timeout, and error code 1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {
	private Socket client;
	private Socket server;
	private DataInputStream in;
	private Connection connection;

	@Before
	public void setUp() throws IOException {
		// The listener is only needed for the one accept. Both ends of the connection outlive it.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			client = new Socket(listener.getInetAddress(), listener.getLocalPort());
			server = listener.accept();
		}
		server.setSoTimeout(5000);
		in = new DataInputStream(server.getInputStream());
		// copyOf pads the 16 bytes of text with zeros to the 24 bytes setKey is given.
		Connection.setKey(Arrays.copyOf("connection rules".getBytes(), 24));
		connection = new Connection();
		// The connection writes to the client end. Tests read what it wrote from the server end.
		SocketFactory.createSession(client, connection);
		connection.setConnected(true);
	}

	@After
	public void tearDown() throws IOException {
		connection.clear();
		client.close();
		server.close();
	}

	private static TimedLongPacket enterRoom(long room) {
		return ((TimedLongPacket) Command.C2U_REQ_ENTER_ROOM.create()).writeTimedLong(room);
	}

	/** The command code of the next packet written. */
	private int nextCode() throws IOException {
		byte[] header = new byte[5];
		in.readFully(header);
		in.readFully(new byte[(header[1] & 0xff) | (header[2] & 0xff) << 8]);
		return (header[3] & 0xff) | (header[4] & 0xff) << 8;
	}

	private void assertNothingWritten() throws IOException {
		// For 300 ms any packet fails the test. The read timeout then goes back to 5 s.
		server.setSoTimeout(300);
		try {
			fail("written: " + nextCode());
		} catch (SocketTimeoutException expected) {
		}
		server.setSoTimeout(5000);
	}

	@Test
	public void waitingRequestHoldsTheNextUntilItsReply() throws IOException {
		connection.enqueue(enterRoom(1));
		connection.enqueue(enterRoom(2));
		// Only the first enter-room request is written. The second waits behind it.
		assertEquals(0x0301, nextCode());
		assertNothingWritten();

		AckPacket reply = new AckPacket();
		// A reply with the waiting request's code releases it, and the second request is written.
		reply.setCode(0x0301);
		connection.receive(reply);
		assertEquals(0x0301, nextCode());
	}

	@Test
	public void aRequestThatCannotBeWrittenTimesOutAndTheSocketIsClosed() throws Exception {
		// With the client's output shut, writing fails. The connection must then close the socket
		// within 40 s.
		client.shutdownOutput();
		connection.enqueue(enterRoom(1));
		long end = System.nanoTime() + 40_000_000_000L;
		while (!client.isClosed() && System.nanoTime() < end) {
			Thread.sleep(100);
		}
		assertTrue(client.isClosed());
	}

	@Test
	public void errorCodeOneDropsTheQueuedRequests() throws IOException {
		connection.enqueue(enterRoom(1));
		connection.enqueue(enterRoom(2));
		assertEquals(0x0301, nextCode());

		// Error code 1 drops the queue. The held second enter-room is never written, so the next
		// code seen is the leave-room request, 0x0302.
		connection.onPacket(new PacketEvent(new ErrorPacket(1)));
		connection.enqueue(((CounterPacket) Command.C2U_REQ_LEAVE_ROOM.create()).writeCounter(1));
		assertEquals(0x0302, nextCode());
	}
}
