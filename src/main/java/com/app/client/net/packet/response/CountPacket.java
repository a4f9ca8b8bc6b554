/*
 * Reads a single unsigned byte, 0 to 255, as the notice type and nothing more.
 */
package com.app.client.net.packet.response;

/**
 * 通知推送，内容为通知类型
 *
 */
public final class CountPacket extends ReadablePacket {

	private int noticeType;

	@Override
	protected final void parse(byte[] buffer) {
		noticeType = readUnsignedByte(buffer);
	}

	public final int getNoticeType() {
		return noticeType;
	}
}
