/*
 * Reads a four-byte voice id and then a one-byte result, five bytes in total.
 */
package com.app.client.net.packet.response;

/**
 * 私聊语音结束的返回
 */
public final class ScorePacket extends ReadablePacket {

	private long voiceId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		voiceId = readUInt(buffer);
		result = readUnsignedByte(buffer);
	}

	public final int getResult() {
		return result;
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
