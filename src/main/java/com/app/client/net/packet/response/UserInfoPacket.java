/*
 * Reads a group message: a group id and a sender as length-prefixed strings decoded by
 * StringCodec, a one-byte kind between them, a date, and then content with a two-byte length.
 */
package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;

/**
 * 群消息
 *
 */
public final class UserInfoPacket extends ReadablePacket {

	private String groupId;
	private int kind;
	private String sender;
	private long date;
	private byte[] content;

	@Override
	protected final void parse(byte[] buffer) {
		groupId = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		kind = readUnsignedByte(buffer);

		// 发送者
		sender = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		date = readUInt(buffer);
		// The content stays as raw bytes, while groupId and sender are decoded to strings during
		// parse.
		content = readBytes(buffer, readShort(buffer));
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

	public final String getGroupId() {
		return groupId;
	}

	public final String getSender() {
		return sender;
	}
}
