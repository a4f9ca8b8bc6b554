/*
 * Reads a fixed-layout body: a status byte, a 16-byte address field, a two-byte port, a 32-byte
 * token and a length-prefixed API URL, which is 52 bytes plus the URL length. The address and URL
 * are kept as bytes and decoded again on each getter call, and nothing is cached.
 */
package com.app.client.net.packet.response;

import com.client.sdk.api.util.StringCodec;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 服务器信息数据包
 *
 *
 */
public final class ServerInfoPacket extends ReadablePacket {

	private int status;
	private byte[] addressBytes;
	private int port;
	private byte[] token;
	private int apiUrlLength;
	private byte[] apiUrlBytes;

	@Override
	protected final void parse(byte[] buffer) {
		status = readUnsignedByte(buffer);
		addressBytes = readBytes(buffer, 16);
		port = readShort(buffer);
		token = readBytes(buffer, 32);
		apiUrlLength = readUnsignedByte(buffer);
		apiUrlBytes = readBytes(buffer, apiUrlLength);
	}

	public final int getStatus() {
		return status;
	}

	public final InetAddress getAddress() {
		InetAddress address = null;

		try {
			// trim removes leading and trailing characters at or below U+0020, which drops the
			// padding left in the fixed 16-byte field.
			String addr = StringCodec.decode(addressBytes).trim();
			// When resolution fails, a stack trace is printed and the method returns null, so
			// callers must check the result.
			address = InetAddress.getByName(addr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return address;
	}

	public final int getPort() {
		return port;
	}

	public final byte[] getToken() {
		return token;
	}

	public final String getApiUrl() {
		return StringCodec.decode(apiUrlBytes);
	}
}
