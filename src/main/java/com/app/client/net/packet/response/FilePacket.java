/*
 * Reads a room message: a room id, a one-byte kind, a length-prefixed sender, a date, and then
 * content whose length comes from a two-byte field.
 */
package com.app.client.net.packet.response;

/**
 * 聊天室消息
 *
 */
public final class FilePacket extends ReadablePacket {

	private long roomId;
	private int kind;
	private byte[] sender;
	private long date;
	private byte[] content;

	@Override
	protected final void parse(byte[] buffer) {
		this.roomId = readUInt(buffer);
		this.kind = readUnsignedByte(buffer);
		this.sender = readBytes(buffer, readUnsignedByte(buffer));
		this.date = readUInt(buffer);
		// The content length is read with readShort rather than from one byte, so unlike the
		// sender length it can exceed 255.
		this.content = readBytes(buffer, readShort(buffer));
	}

	public final int getKind() {
		return kind;
	}

	public final byte[] getContent() {
		return content;
	}

	public final long getDate() {
		return date;
	}

	public final long getRoomId() {
		return roomId;
	}

	public final byte[] getSender() {
		return sender;
	}
}
