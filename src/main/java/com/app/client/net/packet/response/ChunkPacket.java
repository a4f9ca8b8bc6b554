package com.app.client.net.packet.response;

/**
 * 分块数据包
 *
 */
public final class ChunkPacket extends ReadablePacket {

	private byte[] payload;
	private int length;

	@Override
	protected final void parse(byte[] buffer) {
		payload = readBytes(buffer, readUnsignedByte(buffer));
		length = readUnsignedByte(buffer);
	}

	public final byte[] getPayload() {
		return payload;
	}

	public final int getLength2() {
		return length;
	}
}
