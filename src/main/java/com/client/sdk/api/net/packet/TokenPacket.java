/*
 * Builds a packet that sets awaitsReply and whose body is one 4-byte little-endian token value.
 */
package com.client.sdk.api.net.packet;

public final class TokenPacket extends BasePacket {

	public final TokenPacket writeToken(final long paramLong) {
		writeHeader();
		awaitsReply = true;
		writeLong(paramLong);
		finishPacket();
		return this;
	}
}
