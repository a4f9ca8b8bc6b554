package com.client.sdk.api.net.packet;

public final class LongPacket extends BasePacket {

	public final LongPacket writeLong2(final long paramLong) {
		writeHeader();
		connected = true;
		writeLong(paramLong);
		finishPacket();
		return this;
	}
}
