/*
 * Builds a packet that sets awaitsReply: a 4-byte little-endian value, a byte from paramInt1, a
 * 2-byte count paramInt2, then paramInt2 array bytes.
 */
package com.client.sdk.api.net.packet;

public final class TimedBytesPacket extends BasePacket {

	public final TimedBytesPacket writeTimedBytes(final long paramLong,
			final int paramInt1, final byte[] paramArrayOfByte,
			final int paramInt2) {
		writeHeader();
		awaitsReply = true;
		writeLong(paramLong);
		writeByte((byte) paramInt1);
		writeShort(paramInt2);
		writeBytes(paramArrayOfByte, 0, paramInt2);
		finishPacket();
		return this;
	}
}
