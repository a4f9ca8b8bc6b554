package com.app.client.net.packet;

import com.app.client.net.packet.response.ReadablePacket;
import java.util.EventObject;

/**
 * 解析数据包事件
 *
 */
public final class PacketEvent extends EventObject {

	/**
	 * <p> Title: 构造函数 </p>
	 *
	 * @param packet
	 */
	public PacketEvent(ReadablePacket packet) {
		super(packet);
	}

	/**
	 * <p> Title: 获取数据包 </p> <p> Description: 返回事件中的对象数据包 </p>
	 *
	 * @return
	 */
	public final ReadablePacket getPacket() {
		// The cast holds because the constructor only accepts a ReadablePacket as the event
		// source.
		return (ReadablePacket) super.getSource();
	}
}
