package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;

/**
 * 用户信息数据包
 *
 */
public final class UserInfoPacket extends ReadablePacket {

	private String name;
	private int level;
	private String title;
	private long experience;
	private byte[] avatar;

	@Override
	protected final void parse(byte[] buffer) {
		name = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		level = readUnsignedByte(buffer);

		// 头衔
		title = StringCodec.decode(readBytes(buffer, readUnsignedByte(buffer)));
		experience = readUInt(buffer);
		avatar = readBytes(buffer, readShort(buffer));
	}

	public final int getLevel() {
		return level;
	}

	public final byte[] getAvatar() {
		return avatar;
	}

	public final long getExperience() {
		return experience;
	}

	public final String getName() {
		return name;
	}

	public final String getTitle() {
		return title;
	}
}
