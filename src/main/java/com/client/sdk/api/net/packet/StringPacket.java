/*
 * Builds a packet that sets awaitsReply and whose body is one length-prefixed UTF-8 string.
 */
package com.client.sdk.api.net.packet;

public final class StringPacket extends BasePacket {

	public final StringPacket writePeerId(final String peerId) {
		writeHeader();
		awaitsReply = true;
		writeString(peerId);
		finishPacket();
		return this;
	}
}
