/*
 * Inherits BasePacket unchanged, apart from a copy that defers to the parent.
 */
package com.client.sdk.api.net.packet;

import com.app.client.net.packet.Packet;

public final class PassthroughPacket extends BasePacket {

	@Override
	public final Packet copy() {
		return super.copy();
	}
}
