/*
 * Sends two raw byte arrays around a length-prefixed string, always unencrypted: the flag byte is
 * 0, no padding is added, and process returns the bytes unchanged.
 */
package com.client.sdk.api.net.packet;

import com.app.client.net.packet.Packet;

public final class BytesStringBytesPacket extends BasePacket {

	@Override
	protected final void encryptBody(final byte[] key) {
	}

	public final BytesStringBytesPacket writeBytesStringBytes(
			final byte[] paramArrayOfByte1, final String paramString,
			final byte[] paramArrayOfByte2) {
		writeHeader();
		awaitsReply = true;
		// Neither array is length-prefixed; only the string carries its own length byte.
		writeBytes(paramArrayOfByte1, 0, paramArrayOfByte1.length);
		writeString(paramString);
		writeBytes(paramArrayOfByte2, 0, paramArrayOfByte2.length);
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
