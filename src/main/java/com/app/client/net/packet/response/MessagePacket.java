package com.app.client.net.packet.response;

/**
 * 消息的返回处理
 *
 */
public final class MessagePacket extends ReadablePacket {

	private byte[] text;
	private long sender;
	private int kind;

	@Override
	protected final void parse(byte[] buffer) {
		this.text = readBytes(buffer, readUnsignedByte(buffer));
		this.sender = readUInt(buffer);
		this.kind = readUnsignedByte(buffer);
	}

	public final int getKind() {
		return kind;
	}

	public final byte[] getText() {
		return text;
	}

	public final long getSender() {
		return sender;
	}
}
