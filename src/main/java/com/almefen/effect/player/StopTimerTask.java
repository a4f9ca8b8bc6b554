/*
 * Timer job that ends a playback by setting its stopped flag, which the loop sees on its next
 * pass.
 */
package com.almefen.effect.player;

import java.util.TimerTask;

final class StopTimerTask extends TimerTask{
	private PlaybackTask task;
		
	StopTimerTask(PlaybackTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.stopped = true;
	}
};
