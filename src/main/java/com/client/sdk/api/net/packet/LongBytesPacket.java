/*
 * Body: a 4-byte value, a byte from paramInt2, a count byte paramInt1, then paramInt1 array bytes;
 * awaitsReply is not set.
 */
package com.client.sdk.api.net.packet;

public final class LongBytesPacket extends BasePacket {

	public final LongBytesPacket writeLongAndBytes(final long paramLong,
			final int paramInt1, final byte[] paramArrayOfByte,
			final int paramInt2) {
		writeHeader();
		writeLong(paramLong);
		writeByte((byte) paramInt2);
		writeByte((byte) paramInt1);
		writeBytes(paramArrayOfByte, 0, paramInt1);
		finishPacket();
		return this;
	}
}
