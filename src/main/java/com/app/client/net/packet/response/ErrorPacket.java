/*
 * Carries an error code that only the int constructor sets, so the code stays 0 when the packet is
 * built with no arguments. parse reads nothing, and decode returns a new empty array.
 */
package com.app.client.net.packet.response;

import com.app.client.net.packet.Command;

/**
 * 错误数据包
 *
 */
public final class ErrorPacket extends ReadablePacket {

	private int errorCode;

	public ErrorPacket() {
		Command command = Command.ERROR_PACKET;
	}

	public ErrorPacket(int errorCode) {
		this();
		this.errorCode = errorCode;
	}

	@Override
	protected final void parse(byte[] buffer) {

	}

	@Override
	public final byte[] decode(byte[] buffer) {
		return new byte[0];
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
