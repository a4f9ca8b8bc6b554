package com.app.client.net.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.client.net.packet.response.ChunkPacket;
import com.app.client.net.packet.response.RankPacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.ReplyPacket;
import com.app.client.net.packet.response.ResultPacket;
import com.app.client.net.packet.response.ServerInfoPacket;
import com.app.client.net.packet.response.StatusPacket;
import com.chat.sdk.core.net.PacketRegistry;
import com.client.sdk.api.net.packet.TimedLongPacket;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

	@Test
	public void everyReadCodeFindsItsClassAndRepliesCarryTheirRequestsCode() {
		// Registration has to come before any findPacket lookup.
		PacketRegistry.register(Command.DEFUALT);
		for (Command command : Command.values()) {
			if (command.getPacket() instanceof ReadablePacket) {
				ReadablePacket found = PacketRegistry.getInstance().findPacket(command.getCode());
				assertEquals(command.name(), command.getPacket().getClass(), found.getClass());
				// Each lookup hands out a fresh copy, so a caller filling it cannot change the
				// shared template.
				assertTrue("a copy, not the template", found != command.getPacket());
			}
		}
		assertEquals(ServerInfoPacket.class, reply(Command.C2L_REQ_LOGIN));
		assertEquals(ResultPacket.class, reply(Command.C2U_REQ_LOGIN));
		assertEquals(RankPacket.class, reply(Command.C2U_REQ_ENTER_ROOM));
		assertEquals(StatusPacket.class, reply(Command.C2U_REQ_LEAVE_ROOM));
		assertEquals(ReplyPacket.class, reply(Command.C2U_REQ_ROOM_SENDMSG));
		assertEquals(ChunkPacket.class, reply(Command.C2U_REQ_SHORT_MSG));
		// A code used only by a request, with no readable template, finds nothing.
		assertNull(PacketRegistry.getInstance().findPacket(Command.C2U_NOTIFY_CLIENT_ONLINE.getCode()));
	}

	private static Class<?> reply(Command request) {
		Packet packet = request.create();
		// create() puts the request's own code on the copy.
		assertEquals(request.getCode(), packet.getCode());
		return PacketRegistry.getInstance().findPacket(packet.getCode()).getClass();
	}

	@Test
	public void aFourByteFieldIsReadUnsigned() {
		ReplyPacket reply = new ReplyPacket();
		// Bytes 01 00 00 80 read little-endian give 0x80000001. As a signed int that would be
		// negative, so the expected long shows the field is read unsigned.
		reply.receive(new byte[] {1, 0, 0, (byte) 0x80, 0}, 0, 5);
		assertEquals(0x80000001L, reply.getRoomId());
	}

	@Test
	public void requestFramingAndDesEdeBodyReadBackByDecode() {
		byte[] key = new byte[24];
		Arrays.fill(key, (byte) 7);
		TimedLongPacket request = ((TimedLongPacket) Command.C2U_REQ_ENTER_ROOM.create()).writeTimedLong(0x01020304L);
		byte[] wire = request.process(key);

		// A 5-byte header: the flag byte passed to setEncrypted, a 2-byte little-endian body
		// length, then the 2-byte little-endian code.
		assertEquals(1, wire[0]);
		int length = (wire[1] & 0xff) | (wire[2] & 0xff) << 8;
		assertEquals(wire.length - 5, length);
		// DES-EDE works on 8-byte blocks, so the body length is a multiple of 8.
		assertEquals(0, length % 8);
		assertEquals(Command.C2U_REQ_ENTER_ROOM.getCode(), (wire[3] & 0xff) | (wire[4] & 0xff) << 8);

		// the server's view: read the body back as the packet registered for that code
		PacketRegistry.register(Command.DEFUALT);
		ReadablePacket reply = PacketRegistry.getInstance().findPacket(Command.C2U_REQ_ENTER_ROOM.getCode());
		reply.setEncrypted(wire[0]);
		reply.setPayload(Arrays.copyOfRange(wire, 5, wire.length));
		byte[] body = reply.decode(key);
		// 0x01020304 written little-endian comes back as 04 03 02 01.
		assertArrayEquals(new byte[] {4, 3, 2, 1}, body);
	}
}
