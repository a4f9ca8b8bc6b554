/*
 * Response with no body: parse does nothing, and decode returns a fresh zero-length array.
 */
package com.app.client.net.packet.response;

/**
 * 不带内容的数据包
 *
 */
public final class HeartbeatPacket extends ReadablePacket {

	@Override
	protected final void parse(byte[] buffer) {
	}

	@Override
	public final byte[] decode(byte[] buffer) {
		return new byte[0];
	}
}
