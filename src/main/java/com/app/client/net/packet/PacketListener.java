package com.app.client.net.packet;

/**
 * 数据包监听器
 *
 *
 */
public abstract interface PacketListener
{
	// 触发事件
	public abstract void onPacket(PacketEvent e);
}
