/*
 * Reads two four-byte unsigned values, a room id and then a voice id, eight bytes in all.
 */
package com.app.client.net.packet.response;

/**
 * 包含两个数值的数据包
 *
 */
public final class PairPacket extends ReadablePacket {

	private long roomId;
	private long voiceId;

	@Override
	protected final void parse(byte[] buffer) {
		roomId = readUInt(buffer);
		voiceId = readUInt(buffer);
	}

	public final long getRoomId() {
		return roomId;
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
