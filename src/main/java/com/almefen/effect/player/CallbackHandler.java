/*
 * Turns the player's event codes into PlayerListener calls, reading the listener on each message
 * so a listener set later still gets events; with no listener the message is dropped.
 */
package com.almefen.effect.player;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
	private AudioPlayer p;

	CallbackHandler(AudioPlayer ap) {
		p = ap;
	}

    @Override
	public final void dispatchMessage(Message msg) {
    	if (p.listener!= null) {
			switch (msg.what) {
			case AudioPlayer.EVENT_START :
				p.listener.onStart();
			break;
			case AudioPlayer.EVENT_POSITION:
				p.listener.onPosition(msg.getData().getFloat("position"));
			break;
			case AudioPlayer.EVENT_STOP:
				p.listener.onComplete();
			break;
			case AudioPlayer.EVENT_EXIT:
				p.listener.onError();
			break;
			}
		}
	}
}
