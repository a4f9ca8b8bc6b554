/*
 * Builds a packet that sets awaitsReply and holds one 4-byte little-endian value; copy defers to
 * the parent.
 */
package com.client.sdk.api.net.packet;

import com.app.client.net.packet.Packet;

public final class TimedLongPacket extends BasePacket {

	public final TimedLongPacket writeTimedLong(final long paramLong) {
		writeHeader();
		awaitsReply = true;
		writeLong(paramLong);
		finishPacket();
		return this;
	}

	@Override
	public final Packet copy() {
		return super.copy();
	}
}
