package com.app.client.net.packet.response;

/**
 * 位置数据包
 *
 */
public final class PositionPacket extends ReadablePacket {

	private long posX;
	private long posY;
	private int heading;
	private byte[] trail;

	@Override
	protected final void parse(byte[] buffer) {
		posX = readUInt(buffer);
		posY = readUInt(buffer);
		heading = readUnsignedByte(buffer);
		trail = readBytes(buffer, readUnsignedByte(buffer));
	}

	public final byte[] getTrail() {
		return trail;
	}

	public final long getPosX() {
		return posX;
	}

	public final int getHeading() {
		return heading;
	}

	public final long getPosY() {
		return posY;
	}
}
