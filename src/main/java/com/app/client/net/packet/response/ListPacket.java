/*
 * Reads a room id and a member list: a one-byte count, then each name as a length-prefixed string
 * decoded by StringCodec.
 */
package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;
import java.util.ArrayList;

/**
 * 字符串列表数据包
 *
 */
public final class ListPacket extends ReadablePacket {

	private long roomId;
	private ArrayList<String> members;

	@Override
	protected final void parse(byte[] buffer) {
		this.roomId = readUInt(buffer);

		int count = readUnsignedByte(buffer);
		// count is 0 to 255, and 0 yields an empty list. With two names of 2 and 1 bytes, the body
		// is 4+1+3+2+1 = 11 bytes, counting the trailing byte.
		members = new ArrayList<String>(count);

		for (int i = 0; i < count; i++) {
			byte[] name = readBytes(buffer, readUnsignedByte(buffer));
			members.add(StringCodec.decode(name));
		}

		// 末尾的一个字节被读取但不保存
		readUnsignedByte(buffer);
	}

	public final long getRoomId() {
		return roomId;
	}

	/**
	 * Returns the stored list itself, so any change the caller makes shows up in this packet.
	 */
	public final ArrayList<String> getMembers() {
		return members;
	}
}
