/*
 * Runs each PlaybackTask sent with what 0 on the player thread, one at a time, and keeps the task
 * last handed over so that cancel can stop it; the constructor ignores the player.
 */
package com.almefen.effect.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PlayerHandler extends Handler {

    PlaybackTask task = null;
	public PlayerHandler(AudioPlayer p, Looper l) {
		super(l);
	}

	/** 取消播放 */
	public final void cancel() {
		if (task != null) {
			task.stop();
			task = null;
		}
	}

    @Override
    public final void handleMessage(Message msg) {
    	super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			PlaybackTask task = (PlaybackTask) msg.obj;
			task.run();
			break;
		default:
			break;
		}
    }
}
