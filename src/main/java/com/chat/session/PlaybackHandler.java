/*
 * Adds room entry and leave events to the chat dispatch. The parent first handles the chat codes,
 * then codes 768 and 769 go to each listener as VoiceListener callbacks, with the room id taken
 * from message.obj and success meaning arg1 is 0.
 */
package com.chat.session;

import android.os.Message;

// delivers room events to room listeners
final class PlaybackHandler extends ListenerHandler {
    @Override
    public final void dispatchMessage(Message message) {
        // The parent runs first and does nothing for 768 and 769, so no event is delivered twice.
        super.dispatchMessage(message);
        if (this.listeners != null) {
            Object[] listenerList = this.listeners.toArray();
            switch (message.what) {
                case 768:
                    // Every listener is cast to VoiceListener here, so a listener on this handler
                    // that does not implement it throws ClassCastException on these codes.
                    for (Object listener : listenerList) {
                        if (message.arg1 == 0) {
                            ((VoiceListener) listener).onEnterRoom(true, ((Long) message.obj).longValue());
                        } else {
                            ((VoiceListener) listener).onEnterRoom(false, ((Long) message.obj).longValue());
                        }
                    }
                    return;
                case 769:
                    for (Object listener : listenerList) {
                        if (message.arg1 == 0) {
                            ((VoiceListener) listener).onLeaveRoom(true, ((Long) message.obj).longValue());
                        } else {
                            ((VoiceListener) listener).onLeaveRoom(false, ((Long) message.obj).longValue());
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
