package com.taldelor.qplusane;

import static org.junit.Assert.assertEquals;

import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.ResultPacket;
import com.app.client.net.packet.response.ServerInfoPacket;
import com.chat.sdk.core.net.PacketRegistry;
import com.chat.sdk.core.types.ElementType;
import com.client.sdk.api.net.packet.BasePacket;
import com.client.sdk.api.net.packet.BytesStringBytesPacket;
import com.client.sdk.api.net.packet.MultiStringPacket;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * A second user of the stand-in servers for the tests (one chat client runs per JVM): raw packets on
 * a socket, built and read with the client's packet classes.
 */
final class Peer implements Closeable {
	private static final byte[] HEADER = {0x33, 0x30, 0x30, 0x30};

	private final Socket socket;
	private final DataInputStream in;
	private final byte[] key;

	private Peer(Socket socket, byte[] key) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.key = key;
		// Ten seconds: a read that gets nothing throws SocketTimeoutException, so await cannot
		// hang a test.
		socket.setSoTimeout(10000);
	}

	/** Logs in through the login server, then to the user server. */
	static Peer login(int loginPort, String appKey, String user) throws IOException {
		PacketRegistry.register(Command.DEFUALT);
		ServerInfoPacket info;
		try (Socket login = new Socket("127.0.0.1", loginPort)) {
			login.setSoTimeout(10000);
			MultiStringPacket request = (MultiStringPacket) Command.C2L_REQ_LOGIN.create();
			request.buildPacket(HEADER, ElementType.ELT_USERID.ordinal(), user, "", appKey, "");
			// The login server is spoken to without a key: null in both process and read.
			login.getOutputStream().write(request.process(null));
			info = (ServerInfoPacket) read(new DataInputStream(login.getInputStream()), null);
		}
		assertEquals(0, info.getStatus());
		// Only the first 24 bytes of the token become the key for later sends and reads; a shorter
		// token is padded with zeros.
		Peer peer = new Peer(new Socket(info.getAddress(), info.getPort()), Arrays.copyOf(info.getToken(), 24));
		BytesStringBytesPacket request = (BytesStringBytesPacket) Command.C2U_REQ_LOGIN.create();
		request.writeBytesStringBytes(HEADER, "", info.getToken());
		peer.socket.getOutputStream().write(request.process(null));
		// The user-server login reply is still read with a null key; only packets after it use the
		// session key.
		assertEquals(0, ((ResultPacket) read(peer.in, null)).getResult());
		return peer;
	}

	/** Sends a request built with its Command. */
	void send(BasePacket packet) throws IOException {
		socket.getOutputStream().write(packet.process(key));
	}

	/** Reads packets until one of the type comes (the socket's timeout bounds the wait). */
	<T extends ReadablePacket> T await(Class<T> type) throws IOException {
		// Packets of other types are dropped, so a later await cannot see them.
		while (true) {
			ReadablePacket packet = read(in, key);
			if (type.isInstance(packet)) {
				return type.cast(packet);
			}
		}
	}

	private static ReadablePacket read(DataInputStream in, byte[] key) throws IOException {
		// A 5-byte header: its first byte is the encryption flag, and the body length and command
		// code are read from it.
		byte[] header = new byte[5];
		in.readFully(header);
		byte[] body = new byte[MessageUtils.readBodyLength(header)];
		in.readFully(body);
		ReadablePacket packet = PacketRegistry.getInstance().findPacket(MessageUtils.readCommandCode(header));
		packet.setEncrypted(header[0]);
		packet.setPayload(body);
		byte[] data = packet.decode(key);
		packet.receive(data, 0, data.length);
		return packet;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
