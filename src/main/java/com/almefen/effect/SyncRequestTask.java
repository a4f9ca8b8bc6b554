package com.almefen.effect;

import com.app.lib.core.net.http.HttpRequestTask;

/**
 * Runs the voice task it was handed; a null task just returns.
 */
final class SyncRequestTask implements Runnable
{
	private HttpRequestTask task;

	SyncRequestTask(HttpRequestTask task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		// no task when the entry had no url or was already being downloaded
		if (task != null)
			task.runSync();
	}
}
