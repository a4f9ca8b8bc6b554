/*
 * Reads a four-byte voice id, a one-byte frame count, and then voice data whose length is given by
 * one more byte.
 */
package com.app.client.net.packet.response;

/**
 * 带键值的返回包
 *
 */
public final class KeyedPacket extends ReadablePacket
{
	private long voiceId;
	private byte[] voiceData;
	private int frameCount;

	@Override
	protected final void parse(byte[] buffer) {
		this.voiceId = readUInt(buffer);
		this.frameCount = readUnsignedByte(buffer);
		// The frame count comes before the data length on the wire, so these two single-byte reads
		// must stay in this order.
		this.voiceData = readBytes(buffer, readUnsignedByte(buffer));
	}

	public final byte[] getVoiceData() {
		return voiceData;
	}

	public final long getVoiceId() {
		return voiceId;
	}

	public final int getFrameCount() {
		return frameCount;
	}
}
