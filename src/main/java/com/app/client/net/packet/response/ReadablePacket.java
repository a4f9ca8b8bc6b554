/*
 * Base for response packets. receive resets a shared read cursor and calls the subclass parse,
 * which pulls fields from the buffer in wire order through readUnsignedByte, readShort, readUInt
 * and readBytes. Each reader moves the cursor forward, so field reads must match the body layout
 * exactly. decode works separately on the payload stored by setPayload.
 */
package com.app.client.net.packet.response;

import com.app.client.net.packet.Packet;
import com.client.sdk.api.net.packet.BasePacket;
import com.client.sdk.api.util.Logger;
import com.taldelor.qplusane.media.MessageUtils;

/**
 * 可读的返回包
 *
 *
 */
public abstract class ReadablePacket extends Packet
{
	/**
	 * decode replaces this with the decrypted bytes, so a second call to decode works on data that
	 * was already decrypted.
	 */
	private byte[] payload; // content
	// 用于偏移的定位数据
	private int cursor = 0;

	/**
	 * 请求的数据包处理
	 *
	 * @param packet
	 */
	public final void handleRequest(BasePacket packet) {
	}

	/**
	 * 根据不同的派生类，做不同的数据获取
	 *
	 * @param buffer
	 *
	 * @param offset
	 *
	 * @param len
	 */
	public final void receive(byte[] buffer, int offset, int len) {
		// 总是从缓冲区开头解析，offset 与 len 不参与
		this.cursor = 0;

		parse(buffer);
	}

	abstract protected void parse(byte[] buffer);

	/**
	 * Copies size bytes starting at the cursor and then moves the cursor forward. A negative size
	 * throws NegativeArraySizeException. A buffer that is too short makes arraycopy throw before
	 * the cursor moves.
	 */
	protected final byte[] readBytes(byte[] buffer, int size) {
		byte[] data = new byte[size];
		System.arraycopy(buffer, cursor, data, 0, size);
		cursor += size;
		return data;
	}

	public byte[] decode(byte[] key) {
		// Skipped when the packet is not encrypted or key is null, and the payload is returned as
		// stored. If decryption fails, the old payload is kept and the packet code is logged.
		if (this.isEncrypted() && key != null) {
			try {
				payload = MessageUtils.decryptDesEde(key, payload);
			} catch (Exception ignored) {
				Logger.debug("hahah", "id " + this.code);
			}
		}
		return this.payload;
	}

	protected final int readUnsignedByte(byte[] buffer) {
		// Masking with 0xFF turns a signed byte into 0 to 255; for example, -1 becomes 255.
		return buffer[cursor++] & 0xFF;
	}

	protected final int readShort(byte[] buffer) {
		// Java evaluates arguments left to right, so the first byte passed is the one at the
		// current cursor.
		return MessageUtils.readShortLE(buffer[cursor++], buffer[cursor++]);
	}

	/**
	 * Little-endian: bytes 01 00 00 80 give 1 + (128<<24) = 2147483649. The 0xFFL mask makes the
	 * top shift a long, so the result is never negative.
	 */
	protected final long readUInt(byte[] buffer) {
		return (buffer[cursor++] & 255) | (0xFF & buffer[cursor++]) << 8 | (0xFF & buffer[cursor++]) << 16 | (0xFFL & buffer[cursor++]) << 24;
	}

	public final void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
