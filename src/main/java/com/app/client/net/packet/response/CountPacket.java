package com.app.client.net.packet.response;

/**
 * 计数数据包
 *
 */
public final class CountPacket extends ReadablePacket {

	private int count;

	@Override
	protected final void parse(byte[] buffer) {
		count = readUnsignedByte(buffer);
	}

	public final int getCount() {
		return count;
	}
}
