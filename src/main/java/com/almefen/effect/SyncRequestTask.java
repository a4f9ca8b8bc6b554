package com.almefen.effect;

import com.app.lib.core.net.http.HttpRequestTask;

/**
 * Runs the voice task stored in currentTask; a null task just returns.
 */
final class SyncRequestTask implements Runnable
{
	private AudioStream handler;

	SyncRequestTask(AudioStream handle)
	{
		this.handler = handle;
	}

	@Override
	public final void run()
	{
		// no task when the entry had no url or was already being downloaded
		HttpRequestTask task = this.handler.currentTask;
		if (task != null)
			task.runSync();
	}
}
