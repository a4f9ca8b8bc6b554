package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;

/**
 * 名称与代码的返回
 */
public final class NamePacket extends ReadablePacket {

	private String name;
	private int code;

	@Override
	protected final void parse(byte[] buffer) {
		name = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		code = readUnsignedByte(buffer);
	}

	public final String getName() {
		return name;
	}

	public final int getCode() {
		return code;
	}
}
