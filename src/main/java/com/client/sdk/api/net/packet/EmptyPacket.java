/*
 * Builds a header-only packet; when encrypted, finishPacket still appends 8 padding bytes.
 */
package com.client.sdk.api.net.packet;

public final class EmptyPacket extends BasePacket {

	public final EmptyPacket finish() {
		writeHeader();
		finishPacket();
		return this;
	}

}
