package com.app.client.net.packet.response;

/**
 * 通知数据包
 */
public final class NotifyPacket extends ReadablePacket {

	private long eventTime;
	private int eventType;

	@Override
	protected final void parse(byte[] buffer) {
		this.eventTime = readUInt(buffer);
		this.eventType = readUnsignedByte(buffer);
	}

	public final int getEventType() {
		return eventType;
	}

	public final long getEventTime() {
		return eventTime;
	}
}
