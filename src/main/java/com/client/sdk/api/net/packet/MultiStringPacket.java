/*
 * Builds an unencrypted packet that sets awaitsReply. Its body is the raw bytes without a length,
 * one byte from paramInt, then four strings, each prefixed by a one-byte length.
 */
package com.client.sdk.api.net.packet;

import com.app.client.net.packet.Packet;

public final class MultiStringPacket extends BasePacket {

	@Override
	protected final void encryptBody(final byte[] key) {
	}

	/**
	 * Each null string is written as empty, so it costs only its zero length byte.
	 */
	public final MultiStringPacket buildPacket(final byte[] paramArrayOfByte,
			final int paramInt, final String paramString1,
			final String paramString2, final String paramString3,
			final String paramString4) {
		writeHeader();
		awaitsReply = true;
		writeBytes(paramArrayOfByte, 0, paramArrayOfByte.length);
		writeByte((byte) paramInt);
		writeString(paramString1);
		writeString(paramString2);
		writeString(paramString3);
		writeString(paramString4);
		finishPacket();
		return this;
	}

	@Override
	public final Packet copy() {
		return super.copy();
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}
}
