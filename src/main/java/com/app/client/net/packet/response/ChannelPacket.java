package com.app.client.net.packet.response;

/**
 * 频道信息
 */
public final class ChannelPacket extends ReadablePacket {

	private long channel;
	private byte[] body;
	private long start;
	private long end;

	@Override
	protected final void parse(byte[] buffer) {
		channel = readUInt(buffer);
		body = readBytes(buffer, readUnsignedByte(buffer));
		start = readUInt(buffer);
		end = readUInt(buffer);
	}

	public final long getEnd() {
		return end;
	}

	public final byte[] getBody() {
		return body;
	}

	public final long getChannel() {
		return channel;
	}

	public final long getStart() {
		return start;
	}
}
