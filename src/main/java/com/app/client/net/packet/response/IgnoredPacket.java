/*
 * Skips a length-prefixed block by reading its one-byte length and then that many bytes, and
 * discards both.
 */
package com.app.client.net.packet.response;

/**
 * 内容被跳过的数据包
 *
 */
public final class IgnoredPacket extends ReadablePacket {

	@Override
	protected final void parse(byte[] buffer) {
		readBytes(buffer, readUnsignedByte(buffer));
	}
}
