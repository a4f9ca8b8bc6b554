/*
 * Reads the room id from the first four bytes, then a one-byte result.
 */
package com.app.client.net.packet.response;

/**
 * 状态数据包
 */
public final class StatusPacket extends ReadablePacket {

	private long roomId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		this.roomId = readUInt(buffer);
		this.result = readUnsignedByte(buffer);
	}

	public final int getResult() {
		return result;
	}

	public final long getRoomId() {
		return roomId;
	}
}
