/*
 * Builds a packet that sets awaitsReply and whose body is one 4-byte little-endian value.
 */
package com.client.sdk.api.net.packet;

public final class CounterPacket extends BasePacket {

	public final CounterPacket writeCounter(long paramLong) {
		writeHeader();
		awaitsReply = true;
		writeLong(paramLong);
		finishPacket();
		return this;
	}
}
