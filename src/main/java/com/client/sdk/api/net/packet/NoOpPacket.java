/*
 * Adds nothing to BasePacket, so all building and encryption behaviour is inherited.
 */
package com.client.sdk.api.net.packet;

public final class NoOpPacket extends BasePacket {
}
