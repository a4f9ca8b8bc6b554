/*
 * Runs submitted tasks one at a time, in the order they are submitted, on a single background
 * thread that each instance creates.
 */
package com.chat.sdk.core.net;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 任务对象,每个实例有一个线程
 */
public final class TaskExecutor {
	private ScheduledExecutorService executor;

	public TaskExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
	}

	/**
	 * 异步处理任务
	 */
	public final Future submit(Callable task) {
		// Recreates the executor if the field is empty; the constructor already sets it.
		if(executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		return executor.submit(task);
	}
}
