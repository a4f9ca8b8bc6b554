/*
 * Builds binary request packets in a growable buffer. writeHeader starts a 5-byte header,
 * subclasses append body fields through the write helpers, finishPacket pads and seals the bytes,
 * and process optionally encrypts the body and returns them. The header holds an encryption flag
 * byte, a 2-byte body length that is patched in at the end, and the 2-byte packet code. Calls must
 * come in that order, because only writeHeader creates buffer and only finishPacket sets data.
 */
package com.client.sdk.api.net.packet;

import com.app.client.net.packet.Packet;
import com.client.sdk.api.util.StringCodec;
import com.taldelor.qplusane.media.MessageUtils;

import org.apache.http.util.ByteArrayBuffer;

public abstract class BasePacket extends Packet {

	/**
	 * 编码后数据
	 */
	private byte[] data;
	/**
	 * Created fresh by each writeHeader call, and every write helper appends here, so no write may
	 * run before writeHeader.
	 */
	private ByteArrayBuffer buffer;
	private int bodyLength;
	/**
	 * Count of zero bytes that finishPacket appends as padding; encryptBody passes it to the
	 * cipher along with offset 5.
	 */
	private int skipBuffer;

	@Override
	protected void encryptBody(final byte[] key) {
		if (isEncrypted()) {
			// Encrypts in place: the cipher output is copied back over data from offset 5, which
			// leaves the 5-byte header readable.
			byte[] encrypted = MessageUtils.encryptDesEde(key, data,
					5, skipBuffer);
			System.arraycopy(encrypted, 0, data, 5, encrypted.length);
		}
	}

	 protected final int writeByte(final byte value)
	 {
		 this.buffer.append(value);
		 return 1;
	 }

	 protected final int writeBytes(final byte[] src, final int srcPos,
			 final int len) {
		 this.buffer.append(src, 0, len);
		 return len;
	 }

	 /**
	  * Writes the low 32 bits least significant byte first, so 0x01020304 becomes 04 03 02 01 and
	  * any higher bits are dropped.
	  */
	 protected final int writeLong(long paramLong) {
		 byte[] arrayOfByte = new byte[4];
		 arrayOfByte[0] = (byte) (int) paramLong;
		 arrayOfByte[1] = (byte) (int) (paramLong >> 8);
		 arrayOfByte[2] = (byte) (int) (paramLong >> 16);
		 arrayOfByte[3] = (byte) (int) (paramLong >> 24);
		 writeBytes(arrayOfByte, 0, 4);
		 return 4;
	 }

	 protected final int writeShort(final int value) {
		 this.buffer.append(MessageUtils.shortToBytes(value), 0, 2);
		 return 2;
	 }

	 /**
	  * The prefix is one byte holding the low 8 bits of the UTF-8 length, and a null string
	  * encodes as empty with prefix 0. Returns the byte length plus one.
	  */
	 protected final int writeString(final String value) {
		 byte[] arrayOfByte = StringCodec.encode(value);
		 int j = writeByte((byte) arrayOfByte.length);
		 return writeBytes(arrayOfByte, 0, arrayOfByte.length) + j;
	 }

	 /**
	  * A failure during encryption is printed and swallowed, and data is returned as it stood;
	  * data is null if finishPacket never ran.
	  */
	 public final byte[] process(byte[] key) {
		 try {
			 encryptBody(key);
		 } catch (Exception err) {
			 err.printStackTrace();
		 }
		 return data;
	 }


	 @Override
	 public Packet copy() {
		 return super.copy();
	 }

	 public final void writeHeader() {
		 buffer = new ByteArrayBuffer(1024);
		 buffer.clear();
		 if (isEncrypted()) {
			 writeByte((byte) 1);
		 } else {
			 writeByte((byte) 0);
		 }
		 // Placeholder for the body length, which finishPacket overwrites.
		 writeShort(0);
		 writeShort(this.code);
	 }

	 protected final void finishPacket() {
		 // The body length leaves out the 5 header bytes.
		 this.bodyLength = (buffer.length() - 5);
		 if (isEncrypted()) {
			 // pad the body to a multiple of 8 bytes
			 this.skipBuffer = (8 - this.bodyLength % 8);
			 this.bodyLength += this.skipBuffer;
			 buffer.append(new byte[this.skipBuffer], 0, this.skipBuffer);
		 }
		 data = buffer.toByteArray();
		 // body length goes into header bytes 1 and 2
		 byte[] arrayOfByte = MessageUtils.shortToBytes(bodyLength);
		 data[1] = arrayOfByte[0];
		 data[2] = arrayOfByte[1];
	 }
}
