/*
 * Reads a four-byte room id and then a one-byte state, five bytes in all.
 */
package com.app.client.net.packet.response;

/**
 * 通知数据包
 */
public final class NotifyPacket extends ReadablePacket {

	private long roomId;
	private int state;

	@Override
	protected final void parse(byte[] buffer) {
		this.roomId = readUInt(buffer);
		this.state = readUnsignedByte(buffer);
	}

	public final int getState() {
		return state;
	}

	public final long getRoomId() {
		return roomId;
	}
}
