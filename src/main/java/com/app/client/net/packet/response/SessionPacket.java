package com.app.client.net.packet.response;

/**
 * 会话数据包，只做解析，不做多余的逻辑处理
 *
 */
public final class SessionPacket extends ReadablePacket {

	private byte[] token;
	private int type;
	private long expires;
	private byte[] secret;

	@Override
	protected final void parse(byte[] buffer) {
		token = readBytes(buffer, readUnsignedByte(buffer));
		type = readUnsignedByte(buffer);
		expires = readUInt(buffer);
		secret = readBytes(buffer, readShort(buffer));
	}

	public final byte[] getToken() {
		return token;
	}

	public final long getExpires() {
		return expires;
	}

	public final byte[] getSecret() {
		return secret;
	}

	public final int getType() {
		return type;
	}
}
