/*
 * Reads a one-byte length, that many peer-id bytes, and then a one-byte result in the range 0 to
 * 255.
 */
package com.app.client.net.packet.response;

/**
 * 私聊消息的发送结果
 *
 */
public final class ChunkPacket extends ReadablePacket {

	private byte[] peerId;
	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		// A zero prefix gives an empty peerId array.
		peerId = readBytes(buffer, readUnsignedByte(buffer));
		result = readUnsignedByte(buffer);
	}

	public final byte[] getPeerId() {
		return peerId;
	}

	public final int getResult() {
		return result;
	}
}
