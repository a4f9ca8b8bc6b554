/*
 * Reads a length-prefixed sender, then a four-byte voice id and a four-byte date. The body is 9
 * bytes plus the sender length, so a three-byte sender gives 12.
 */
package com.app.client.net.packet.response;

/**
 * 数据传输包
 *
 */
public final class DataTransferPacket extends ReadablePacket {

	private byte[] sender;
	private long voiceId;
	private long date;

	@Override
	protected final void parse(byte[] buffer) {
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

	public final long getVoiceId() {
		return voiceId;
	}
}
