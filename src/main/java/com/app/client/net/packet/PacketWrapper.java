package com.app.client.net.packet;

/**
 * 对数据包的扩展
 *
 *
 */
public abstract interface PacketWrapper
{
	// 获取当前的数据包
	public abstract Packet getPacket();

	// 返回对应给定序号的包装
	public abstract PacketWrapper withCode(int code);
}
