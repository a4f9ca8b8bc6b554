/*
 * Reads a length-prefixed peer id, a four-byte voice id and a one-byte state. The body is 6 bytes
 * plus the peer-id length.
 */
package com.app.client.net.packet.response;

/**
 * 消息的返回处理
 *
 */
public final class MessagePacket extends ReadablePacket {

	private byte[] peerId;
	private long voiceId;
	private int state;

	@Override
	protected final void parse(byte[] buffer) {
		this.peerId = readBytes(buffer, readUnsignedByte(buffer));
		this.voiceId = readUInt(buffer);
		this.state = readUnsignedByte(buffer);
	}

	public final int getState() {
		return state;
	}

	public final byte[] getPeerId() {
		return peerId;
	}

	public final long getVoiceId() {
		return voiceId;
	}
}
