/*
 * Wraps one socket with a closed flag. The flag is set only by markClosed and is kept apart from
 * the socket's own state, so close does not set it.
 */
package com.chat.sdk.core.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** Socket链接封装 */
public final class SocketSession {

	/** 套接字 */
	private Socket socket;
	/** 会话结束状态 */
	private boolean closed = false;

	SocketSession() {
		socket = null;
	}

	SocketSession(Socket socket) {
		this.socket = socket;
	}

	/** 关闭输入输出流,关闭套接字 */
	public final void close() throws IOException {
		// Input is shut before output, and both before close.
		socket.shutdownInput();
		socket.shutdownOutput();
		socket.close();
	}

	/** 设置结束 */
	public final void markClosed(boolean flag) {
		closed = true;
	}

	public final OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public final boolean isClosed() {
		return closed;
	}

	public final Socket getSocket() {
		return this.socket;
	}

	@Override
	public final String toString() {
		return this.socket.toString();
	}
}
