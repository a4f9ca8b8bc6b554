/*
 * Timer task that the connection schedules while it waits for a reply. When it fires, it marks the
 * session closed, then shuts down and closes the socket, ignoring each I/O error so the later
 * steps still run.
 */
package com.chat.sdk.core.net;

import java.io.IOException;
import java.util.TimerTask;

/**
 * 超时,断开链接
 */
final class HeartbeatTask extends TimerTask {

	private Connection connection;

	HeartbeatTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		if (connection.session != null) {
			connection.session.markClosed(true);
			try {
				connection.session.getSocket().shutdownInput();
			} catch (IOException e) {
			}
			try {
				connection.session.getSocket().shutdownOutput();
			} catch (IOException e) {
			}
			try {
				connection.session.getSocket().close();
			} catch (IOException e) {
			}
		}
	}
}
