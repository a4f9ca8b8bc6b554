/*
 * Reads only a four-byte unsigned voice id, in the range 0 to 4294967295.
 */
package com.app.client.net.packet.response;

/**
 * 私聊语音结束的推送
 *
 */
public final class TimePacket extends ReadablePacket {

	private long voiceId;

	@Override
	protected final void parse(byte[] buffer) {
		voiceId = readUInt(buffer);
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
