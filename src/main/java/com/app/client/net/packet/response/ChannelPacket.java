/*
 * Reads a room id, a length-prefixed sender, a voice id and a date, in that order, from the body.
 */
package com.app.client.net.packet.response;

/**
 * 频道信息
 */
public final class ChannelPacket extends ReadablePacket {

	private long roomId;
	private byte[] sender;
	private long voiceId;
	private long date;

	@Override
	protected final void parse(byte[] buffer) {
		// Each readUInt takes four bytes and the sender prefix takes one, so the body is 13 bytes
		// plus the sender length.
		roomId = readUInt(buffer);
		sender = readBytes(buffer, readUnsignedByte(buffer));
		voiceId = readUInt(buffer);
		date = readUInt(buffer);
	}

	public final long getDate() {
		return date;
	}

	public final byte[] getSender() {
		return sender;
	}

	public final long getRoomId() {
		return roomId;
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
