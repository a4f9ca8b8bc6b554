/*
 * Builds a packet that sets awaitsReply and carries a single 4-byte little-endian id.
 */
package com.client.sdk.api.net.packet;

public final class IdPacket extends BasePacket {

	public final IdPacket writeId(final long paramLong) {
		writeHeader();
		awaitsReply = true;
		writeLong(paramLong);
		finishPacket();
		return this;
	}
}
