package com.chat.sdk.core.net;

import com.app.client.net.packet.Packet;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.client.sdk.api.net.packet.BasePacket;
import com.client.sdk.api.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 链接类, 封装socket连接, 以及数据接收通知
 */
public final class Connection implements PacketListener {

	/** 数据监听器 */
	static ArrayList listeners = new ArrayList();
	/** 私有单例 */
	private static Connection instance = new Connection();

	/** 键 */
	static byte[] key;

	/**
	 * Set through SocketFactory.createSession; every write checks for null because packets may be
	 * queued before a socket exists.
	 */
	SocketSession session;

	/** 是否已经连接 */
	private boolean connected = false;
	/** 等待发送队列 */
	private LinkedBlockingQueue waitingQueue = new LinkedBlockingQueue();
	/** 接收数据队列 */
	LinkedBlockingQueue receiveQueue = new LinkedBlockingQueue();
	/** 数据发送线程池 */
	private TaskExecutor sendExecutor = new TaskExecutor();
	/** 数据接收处理线程池 */
	private TaskExecutor receiveExecutor = new TaskExecutor();
	/** 定时器 */
	private Timer timer = new Timer();
	/** 应答超时 */
	private HeartbeatTask replyTimeout;

	public Connection() {
		// Registers itself so error packets reach onPacket through DispatchTask like any other
		// listener.
		addListener(this);
	}

	/** 获取单例Connection */
	public static synchronized Connection getInstance() {
		return instance;
	}
	/** 添加监听者 */
	public static synchronized void addListener(PacketListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** 设置密钥 */
	public static void setKey(byte[] key) {
		Connection.key = key;
	}

	public static byte[] getKey() {
		return key;
	}
	/** 取消应答超时 */
	private void cancelReplyTimeout() {
		if (replyTimeout != null) {
			replyTimeout.cancel();
		}
		if (timer != null) {
			timer.purge();
		}
	}
	/** 设置socket session */
	public final void setSession(SocketSession session) {
		this.session = session;
	}
	/** net接收数据触发 */
	@Override
	public final void onPacket(PacketEvent event) {
		ReadablePacket pkg = event.getPacket();
		if (pkg == null) {
			return;
		}
		if (pkg instanceof ErrorPacket) {
			// 清空队列
			int errCode = ((ErrorPacket) pkg).getErrorCode();
			// Only error code 1 drops both queues; every error stops the pending reply
			// timeout.
			if (errCode == 1) {
				clear();
				Logger.debug("", "清空队列：" + pkg.getClass().getSimpleName());
			}
			cancelReplyTimeout();
		}
	}

	/** 处理接收到的数据包 */
	public final void receive(ReadablePacket packet) {

		// The head of the waiting queue is the request awaiting a reply; only a matching code
		// removes it and sends the next one.
		Packet p = (Packet) waitingQueue.peek();
		if (p != null && p.awaitsReply()) {
			if (packet.getCode() == p.getCode()) {
				cancelReplyTimeout();
				packet.handleRequest((BasePacket) waitingQueue.poll());
				// 接下来发下一个请求
				sendExecutor.submit(new SendTask(this));
			}
		}
		try {
			// Every received packet, matched or not, is queued for listeners.
			receiveQueue.put(packet);
		} catch (InterruptedException e) {
			if (packet instanceof ErrorPacket) {
				// If interrupted, an error packet is retried by running receive again, which repeats
				// the code match above.
				this.receive(packet);
			}
		}
		// 响应包
		receiveExecutor.submit(new DispatchTask(this));
	}

	/** 加入待发送队列 */
	public final void enqueue(BasePacket packet) {
		try {
			waitingQueue.put(packet);
		} catch (InterruptedException e) {}
		// Packets queued while not connected wait until a later enqueue or reply starts a
		// SendTask.
		if (connected) {
			sendExecutor.submit(new SendTask(this));
		}
	}

	public final void setConnected(boolean connected) {
		this.connected = connected;

	}

	/**
	 * 数据发送
	 */
	public final boolean write(byte[] buf, int offset, int len) {
		try {
			if (session != null) {
				session.getOutputStream().write(buf, offset, len);
				session.getOutputStream().flush();
				return true;
			}
		} catch (IOException ioex) {}

		return false;
	}
	/**
	 * 发送队列中的数据
	 */
	public final synchronized void flushQueue() {
		// A packet that awaits a reply is sent only once and stays at the head until its reply arrives;
		// markSent stops resending on each flush.
		BasePacket p1 = (BasePacket) waitingQueue.peek();
		if (p1 != null && p1.awaitsReply() && !p1.isSent()) {
			byte[] databuf = p1.process(key);
			if (session != null) {
				p1.markSent(true);
				// If no reply arrives within 30 seconds, also after a failed write, HeartbeatTask
				// closes the socket.
				replyTimeout = new HeartbeatTask(this);
				timer.schedule(replyTimeout, 30000L);
				try {
					session.getOutputStream().write(databuf, 0, databuf.length);
					session.getOutputStream().flush();
					Logger.debug("", "send data : " + p1.getCode());
				} catch (IOException e) {}
			}

		} else if (p1 != null && !p1.awaitsReply()) {

			// Packets that await no reply are drained and sent one after another with no
			// reply wait; with no session they are dropped.
			BasePacket p2 = null;
			while ((p2 = (BasePacket) waitingQueue.peek()) != null) {
				waitingQueue.poll();
				byte[] databuf = p2.process(key);
				if (session == null) {
					continue;
				}
				try {
					session.getOutputStream().write(databuf, 0, databuf.length);
					session.getOutputStream().flush();
					Logger.debug("", "send data : " + p2.getCode());
				} catch (IOException e) {}
			}
		}
		if (session != null) {
			try {
				session.getOutputStream().flush();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Drops queued requests and replies; those packets are lost, not resent.
	 */
	public final synchronized void clear() {

		waitingQueue.clear();
		receiveQueue.clear();
		cancelReplyTimeout();
	}
}
