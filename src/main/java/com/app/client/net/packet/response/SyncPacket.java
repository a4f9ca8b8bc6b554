/*
 * Reads a four-byte room id and a single result byte, five bytes in all.
 */
package com.app.client.net.packet.response;

/**
 * 聊天室语音结束的返回
 */
public final class SyncPacket extends ReadablePacket {

	private long roomId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		roomId = readUInt(buffer);
		result = readUnsignedByte(buffer);
	}

	public final int getResult() {
		return result;
	}

	public final long getRoomId() {
		return roomId;
	}
}
