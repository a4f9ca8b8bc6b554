/*
 * Moves past one byte of the body and keeps nothing from it.
 */
package com.app.client.net.packet.response;

/**
 * 只读取一个字节且不保存内容的返回包
 */
public final class EmptyPacket extends ReadablePacket {

	@Override
	protected final void parse(byte[] buffer) {
		readUnsignedByte(buffer);
	}
}
