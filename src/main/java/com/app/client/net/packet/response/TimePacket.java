package com.app.client.net.packet.response;

/**
 * 时间数据包
 *
 */
public final class TimePacket extends ReadablePacket {

	private long time;

	@Override
	protected final void parse(byte[] buffer) {
		time = readUInt(buffer);
	}

	public final long getTime() {
		return time;
	}
}
