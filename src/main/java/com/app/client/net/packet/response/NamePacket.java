/*
 * Reads a group id as a length-prefixed string decoded by StringCodec, then a one-byte result. The
 * body is 2 bytes plus the id length.
 */
package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;

/**
 * 名称与代码的返回
 */
public final class NamePacket extends ReadablePacket {

	private String groupId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		groupId = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		result = readUnsignedByte(buffer);
	}

	public final String getGroupId() {
		return groupId;
	}

	public final int getResult() {
		return result;
	}
}
