package com.app.client.net.packet.response;

/**
 * 包含两个数值的数据包
 *
 */
public final class PairPacket extends ReadablePacket {

	private long first;
	private long second;

	@Override
	protected final void parse(byte[] buffer) {
		first = readUInt(buffer);
		second = readUInt(buffer);
	}

	public final long getFirst() {
		return first;
	}

	public final long getSecond() {
		return second;
	}
}
