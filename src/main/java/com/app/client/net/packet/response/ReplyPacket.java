package com.app.client.net.packet.response;

/**
 * 回复数据包
 */
public final class ReplyPacket extends ReadablePacket {

	private long requestToken;
	private int code;

	@Override
	protected final void parse(byte[] buffer) {
		this.requestToken = readUInt(buffer);
		this.code = readUnsignedByte(buffer);
	}

	public final int getCode() {
		return code;
	}

	public final long getRequestToken() {
		return requestToken;
	}
}
