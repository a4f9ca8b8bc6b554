/*
 * Builds a packet that sets awaitsReply: a length-prefixed string, the kind's ordinal as one byte,
 * a 2-byte array length, then the array.
 */
package com.client.sdk.api.net.packet;

import com.chat.sdk.core.types.MessageKind;

public final class TypedBytesPacket extends BasePacket {

	public final TypedBytesPacket writeTypedBytes(final String paramString,
			final MessageKind paramMessageKind, final byte[] paramArrayOfByte) {
		writeHeader();
		awaitsReply = true;
		writeString(paramString);
		// The ordinal follows enum declaration order, so reordering MessageKind constants changes
		// the byte that is sent.
		writeByte((byte) paramMessageKind.ordinal());
		writeShort(paramArrayOfByte.length);
		writeBytes(paramArrayOfByte, 0, paramArrayOfByte.length);
		finishPacket();
		return this;
	}
}
