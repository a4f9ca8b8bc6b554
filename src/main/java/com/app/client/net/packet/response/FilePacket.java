package com.app.client.net.packet.response;

/**
 * 文件数据包
 *
 */
public final class FilePacket extends ReadablePacket {

	private long checksum;
	private int chunkIndex;
	private byte[] content;
	private long totalSize;
	private byte[] hash;

	@Override
	protected final void parse(byte[] buffer) {
		this.checksum = readUInt(buffer);
		this.chunkIndex = readUnsignedByte(buffer);
		this.content = readBytes(buffer, readUnsignedByte(buffer));
		this.totalSize = readUInt(buffer);
		this.hash = readBytes(buffer, readShort(buffer));
	}

	public final int getChunkIndex() {
		return chunkIndex;
	}

	public final byte[] getHash() {
		return hash;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final long getChecksum() {
		return checksum;
	}

	public final byte[] getContent() {
		return content;
	}
}
