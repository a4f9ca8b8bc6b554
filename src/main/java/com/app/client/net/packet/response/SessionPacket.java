/*
 * Reads a length-prefixed sender, a one-byte kind, a four-byte date, and content whose length is a
 * two-byte field read with readShort.
 */
package com.app.client.net.packet.response;

/**
 * 会话数据包，只做解析，不做多余的逻辑处理
 *
 */
public final class SessionPacket extends ReadablePacket {

	private byte[] sender;
	private int kind;
	private long date;
	private byte[] content;

	@Override
	protected final void parse(byte[] buffer) {
		sender = readBytes(buffer, readUnsignedByte(buffer));
		kind = readUnsignedByte(buffer);
		date = readUInt(buffer);
		// The content length comes from two bytes, so unlike the sender it can exceed 255.
		content = readBytes(buffer, readShort(buffer));
	}

	public final byte[] getSender() {
		return sender;
	}

	public final long getDate() {
		return date;
	}

	public final byte[] getContent() {
		return content;
	}

	public final int getKind() {
		return kind;
	}
}
