package com.app.client.net.packet.response;

/**
 * 分数与名次的返回
 */
public final class ScorePacket extends ReadablePacket {

	private long score;
	private int rank;

	@Override
	protected final void parse(byte[] buffer) {
		score = readUInt(buffer);
		rank = readUnsignedByte(buffer);
	}

	public final int getRank() {
		return rank;
	}

	public final long getScore() {
		return score;
	}
}
