package com.app.client.net.packet.response;

/**
 * 带键值的返回包
 *
 */
public final class KeyedPacket extends ReadablePacket
{
	private long key;
	private byte[] value;
	private int flags;

	@Override
	protected final void parse(byte[] buffer) {
		this.key = readUInt(buffer);
		this.flags = readUnsignedByte(buffer);
		this.value = readBytes(buffer, readUnsignedByte(buffer));
	}

	public final byte[] getValue() {
		return value;
	}

	public final long getKey() {
		return key;
	}

	public final int getFlags() {
		return flags;
	}
}
