/*
 * Reads one unsigned byte, 0 to 255, as the result.
 */
package com.app.client.net.packet.response;

/**
 * 结果数据包
 */
public final class ResultPacket extends ReadablePacket {

	private int result;

	@Override
	protected final void parse(byte[] buffer) {
		result = readUnsignedByte(buffer);
	}

	public final int getResult() {
		return result;
	}
}
