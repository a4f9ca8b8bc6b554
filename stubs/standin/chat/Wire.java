// Stand-in for the chat service's servers, which cannot be had here: the packet framing of the
// login and user servers as the client writes and reads it (header: byte 0 is 1 when the body is
// DESede-encrypted, bytes 1-2 the body length, bytes 3-4 the command code, both little-endian).
package standin.chat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
	// Command codes (the client's Command table): a reply carries its request's code.
	static final int LOGIN = 0x0101;
	static final int USER_LOGIN = 0x0201;
	static final int ENTER_ROOM = 0x0301;
	static final int LEAVE_ROOM = 0x0302;
	static final int ROOM_SENDMSG = 0x0303;
	static final int SYN_ROOM_MSG = 0x0311;
	static final int SHORT_MSG = 0x0401;
	static final int SYN_SHORT_MSG = 0x0411;
	static final int NOTIFY_CLIENT_ONLINE = 0x0601;
	static final int SYN_NOTICE = 0x0611;
	static final int SYN_FORCE_LOGOUT = 0x0612;

	/** A packet read off a socket, its body decrypted. */
	static final class Packet {
		final int code;
		final byte[] body;
		private int cursor;

		Packet(int code, byte[] body) {
			this.code = code;
			this.body = body;
		}

		int u8() {
			return body[cursor++] & 0xff;
		}

		int u16() {
			return u8() | u8() << 8;
		}

		long u32() {
			return (long) u16() | (long) u16() << 16;
		}

		byte[] bytes(int n) {
			byte[] out = Arrays.copyOfRange(body, cursor, cursor + n);
			cursor += n;
			return out;
		}

		/** A string with a one-byte length before it. */
		String str8() {
			return new String(bytes(u8()), StandardCharsets.UTF_8);
		}

		byte[] rest() {
			return bytes(body.length - cursor);
		}
	}

	/** A body being written. */
	static final class Body {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Body u8(int v) {
			out.write(v);
			return this;
		}

		Body u16(int v) {
			return u8(v).u8(v >> 8);
		}

		Body u32(long v) {
			return u16((int) v).u16((int) (v >> 16));
		}

		Body raw(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		Body str8(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			return u8(b.length).raw(b);
		}

		Body bytes16(byte[] b) {
			return u16(b.length).raw(b);
		}

		byte[] toBytes() {
			return out.toByteArray();
		}
	}

	private Wire() {
	}

	/** Reads one packet; an encrypted body is decrypted with the key (null: left as it is). */
	static Packet read(DataInputStream in, byte[] key) throws IOException {
		byte[] header = new byte[5];
		in.readFully(header);
		byte[] body = new byte[(header[1] & 0xff) | (header[2] & 0xff) << 8];
		in.readFully(body);
		if (header[0] != 0 && key != null) {
			body = crypt(Cipher.DECRYPT_MODE, key, body);
		}
		return new Packet((header[3] & 0xff) | (header[4] & 0xff) << 8, body);
	}

	/** Writes one packet, encrypted when a key is given. */
	static void write(OutputStream out, int code, byte[] payload, byte[] key) throws IOException {
		byte[] body = key == null ? payload : crypt(Cipher.ENCRYPT_MODE, key, payload);
		byte[] data = new byte[5 + body.length];
		data[0] = (byte) (key == null ? 0 : 1);
		data[1] = (byte) body.length;
		data[2] = (byte) (body.length >> 8);
		data[3] = (byte) code;
		data[4] = (byte) (code >> 8);
		System.arraycopy(body, 0, data, 5, body.length);
		out.write(data);
		out.flush();
	}

	static byte[] crypt(int mode, byte[] key, byte[] data) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
