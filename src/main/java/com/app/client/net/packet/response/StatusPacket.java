package com.app.client.net.packet.response;

/**
 * 状态数据包
 */
public final class StatusPacket extends ReadablePacket {

	private long timestamp;
	private int status;

	@Override
	protected final void parse(byte[] buffer) {
		this.timestamp = readUInt(buffer);
		this.status = readUnsignedByte(buffer);
	}

	public final int getStatus() {
		return status;
	}

	public final long getTimestamp() {
		return timestamp;
	}
}
