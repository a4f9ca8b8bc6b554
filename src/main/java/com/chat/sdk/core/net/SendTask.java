package com.chat.sdk.core.net;

import java.util.concurrent.Callable;

final class SendTask implements Callable {

	private Connection connection;
	
	SendTask(Connection connection) {
		this.connection = connection;
	}

	@Override
	public final Object call() {
		// Runs on the send executor's single thread, and flushQueue is synchronized as well.
		connection.flushQueue();
		return null;
	}
}
