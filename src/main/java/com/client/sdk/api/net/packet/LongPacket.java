/*
 * Builds a packet that sets awaitsReply and whose body is the voice id as 4 little-endian bytes.
 */
package com.client.sdk.api.net.packet;

public final class LongPacket extends BasePacket {

	public final LongPacket writeVoiceId(final long voiceId) {
		writeHeader();
		awaitsReply = true;
		writeLong(voiceId);
		finishPacket();
		return this;
	}
}
