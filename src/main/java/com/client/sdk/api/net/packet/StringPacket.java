package com.client.sdk.api.net.packet;

public final class StringPacket extends BasePacket {

	public final StringPacket writeString2(final String paramString) {
		writeHeader();
		connected = true;
		writeString(paramString);
		finishPacket();
		return this;
	}
}
