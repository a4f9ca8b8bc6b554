/*
 * Drains the connection's receive queue on the receive executor. Each packet is decoded with the
 * shared key, and the result is passed to every registered listener.
 */
package com.chat.sdk.core.net;

import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.ReadablePacket;
import com.client.sdk.api.util.Logger;

import java.util.concurrent.Callable;

/**
 * 用来处理Connection接收数据调用监听器
 */
final class DispatchTask implements Callable {

	private Connection connection;
	DispatchTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	public final Object call() {
		ReadablePacket p = null;
		while ((p = (ReadablePacket) connection.receiveQueue.poll()) != null) {
			// A decode or parse failure skips only that packet, and the loop goes on with the next
			// one.
			try {
				byte[] data = p.decode(Connection.key);
				p.receive(data, 0, data.length);
			} catch (Exception e) {
				Logger.error("", "queue handl error");
				continue;
			}
				// 调用监听对象的方法
				PacketEvent evt = new PacketEvent(p);
				
				// Listeners are read by index on each pass. Their exceptions are swallowed so one
				// failing listener does not stop the rest.
				for (int i = 0; i < Connection.listeners.size(); i++) {
					
					PacketListener listener = (PacketListener) Connection.listeners
							.get(i);
					try {
						listener.onPacket(evt);
					} catch (Exception e) {
						// 捕获所有异常
					}
				}
		}
		return null;
	}
}
