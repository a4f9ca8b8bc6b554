package com.app.client.net.packet.response;

/**
 * 这是一个时间同步包
 */
public final class SyncPacket extends ReadablePacket {

	private long serverTime;
	private int tick;

	@Override
	protected final void parse(byte[] buffer) {
		serverTime = readUInt(buffer);
		tick = readUnsignedByte(buffer);
	}

	public final int getTick() {
		return tick;
	}

	public final long getServerTime() {
		return serverTime;
	}
}
