/*
 * Holds the header state that all packets share: a command code, a length, an encryption flag,
 * whether a reply is awaited and whether the packet was sent. Subclasses set awaitsReply directly
 * and read code. Everything else goes through final accessors. clone and copy return a
 * field-by-field copy of the packet.
 */
package com.app.client.net.packet;

/**
 * 数据包基类
 *
 */
public abstract class Packet implements Cloneable
{
	/**
	 * 四个 ASCII 数字字符
	 */
	private static byte[] versionDigits = new byte[4];

	static {
		versionDigits[0] = 50 + 0;
		versionDigits[1] = 48 + 0;
		versionDigits[2] = 48 + 0;
		versionDigits[3] = 48 + 8;
	}

	protected int code;
	private int length;
	/**
	 * Starts true, so a packet counts as encrypted until setEncrypted(0) is called.
	 */
	private boolean encrypted = true;
	protected boolean awaitsReply = false;
	private boolean sent = false;

	public final void setCode(int code) {
		this.code = code;
	}

	public final void handle(PacketWrapper packet) {
	}

	public final void markSent(boolean v) {
		this.sent = v;
	}

	protected void encryptBody(byte[] key) {
	}

	public final boolean awaitsReply() {
		return this.awaitsReply;
	}

	public final int getCode() {
		return this.code;
	}

	public final void setLength(int compressed) {
		this.length = compressed;
	}

	public final int getLength() {
		return this.length;
	}


	public final void setEncrypted(int p)
	{
		// Only 0 clears the flag. Any other value, for example 1 or -1, sets it.
		switch (p) {
			case 0:
				this.encrypted = false;
				break;
			default:
				this.encrypted = true;
		}
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() {
		// Delegates to copy, so a subclass that overrides copy also changes what clone returns.
		return this.copy();
	}

	public Packet copy() {
		Packet v = null;

		try {
			// Object.clone copies fields shallowly, so array fields in subclasses stay shared with
			// the original. If the call throws, copy returns null.
			v = (Packet)super.clone();
		}
		catch (Exception localException) {
		}

		return v;
	}

	public final boolean isSent() {
		return sent;
	}

	////////////////////////////////////////////////////////////////////////////

	public boolean isEncrypted() {
		return encrypted;
	}
}
