package com.app.client.net.packet.response;

/**
 * 数据传输包
 *
 */
public final class DataTransferPacket extends ReadablePacket {

	private byte[] data;
	private long offset;
	private long size;

	@Override
	protected final void parse(byte[] buffer) {
		data = readBytes(buffer, readUnsignedByte(buffer));
		offset = readUInt(buffer);
		size = readUInt(buffer);
	}

	public final long getSize() {
		return size;
	}

	public final byte[] getData() {
		return data;
	}

	public final long getOffset() {
		return offset;
	}
}
