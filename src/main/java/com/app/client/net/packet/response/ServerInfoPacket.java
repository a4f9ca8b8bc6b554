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

	private int version;
	private byte[] addressBytes;
	private int port;
	private byte[] token;
	private int nameLength;
	private byte[] nameBytes;

	@Override
	protected final void parse(byte[] buffer) {
		version = readUnsignedByte(buffer);
		addressBytes = readBytes(buffer, 16);
		port = readShort(buffer);
		token = readBytes(buffer, 32);
		nameLength = readUnsignedByte(buffer);
		nameBytes = readBytes(buffer, nameLength);
	}

	public final int getVersion() {
		return version;
	}

	public final InetAddress getAddress() {
		InetAddress address = null;

		try {
			String addr = StringCodec.decode(addressBytes).trim();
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

	public final String getName() {
		return StringCodec.decode(nameBytes);
	}
}
