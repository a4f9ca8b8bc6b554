/*
 * Reads a four-byte room id followed by a one-byte result, five bytes in all.
 */
package com.app.client.net.packet.response;

/**
 * 进入聊天室的返回
 */
public final class RankPacket extends ReadablePacket {

	private long roomId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		roomId = readUInt(buffer);
		result = readUnsignedByte(buffer);
	}

	public final long getRoomId() {
		return roomId;
	}

	public final int getResult() {
		return result;
	}
}
