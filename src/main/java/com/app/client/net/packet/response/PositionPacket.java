/*
 * Reads a room id, a voice id, a one-byte frame count, and voice data prefixed by a one-byte
 * length.
 */
package com.app.client.net.packet.response;

/**
 * 聊天室语音数据
 *
 */
public final class PositionPacket extends ReadablePacket {

	private long roomId;
	private long voiceId;
	private int frameCount;
	private byte[] voiceData;

	@Override
	protected final void parse(byte[] buffer) {
		roomId = readUInt(buffer);
		voiceId = readUInt(buffer);
		frameCount = readUnsignedByte(buffer);
		// Voice data is at most 255 bytes because its length is one unsigned byte. The body is 10
		// bytes plus that length.
		voiceData = readBytes(buffer, readUnsignedByte(buffer));
	}

	public final byte[] getVoiceData() {
		return voiceData;
	}

	public final long getRoomId() {
		return roomId;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
