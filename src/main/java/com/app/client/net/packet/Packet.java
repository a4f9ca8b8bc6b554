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

	protected int sequence;
	private int length;
	private boolean enabled = true;
	protected boolean connected = false;
	private boolean sent = false;

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final void handle(PacketWrapper packet) {
	}

	public final void markSent(boolean v) {
		this.sent = v;
	}

	protected void parseBody(byte[] buffer) {
	}

	public final boolean isConnected() {
		return this.connected;
	}

	public final int getSequence() {
		return this.sequence;
	}

	public final void setLength(int compressed) {
		this.length = compressed;
	}

	public final int getLength() {
		return this.length;
	}


	public final void setEnabled(int p)
	{
		switch (p) {
			case 0:
				this.enabled = false;
				break;
			default:
				this.enabled = true;
		}
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public Object clone() {
		return this.copy();
	}

	public Packet copy() {
		Packet v = null;

		try {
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

	public boolean isEnabled() {
		return enabled;
	}
}
