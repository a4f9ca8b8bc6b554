/*
 * Builds a packet that sets awaitsReply: a length-prefixed string, a byte from paramInt1, a 2-byte
 * count paramInt2, then paramInt2 bytes of the array.
 */
package com.client.sdk.api.net.packet;

public final class StringBytesPacket extends BasePacket {

	public final StringBytesPacket writeStringAndBytes(final String paramString,
			final int paramInt1, final byte[] paramArrayOfByte,
			final int paramInt2) {
		writeHeader();
		awaitsReply = true;
		writeString(paramString);
		writeByte((byte) paramInt1);
		writeShort(paramInt2);
		writeBytes(paramArrayOfByte, 0, paramInt2);
		finishPacket();
		return this;
	}
}
