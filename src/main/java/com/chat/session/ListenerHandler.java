/*
 * Holds the registered chat listeners and, when a message reaches it, calls the ChatListener
 * method picked by message.what on each of them. Because dispatchMessage is overridden, Handler's
 * handleMessage path is never used. Events run on the Looper thread the handler was created on.
 */
package com.chat.session;

import android.os.Handler;
import android.os.Message;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.VoiceMessage;

import java.util.List;
import java.util.Vector;

// keeps a thread safe listener list and dispatches chat events to it
class ListenerHandler extends Handler {
    /**
     * A Vector, so each single add, remove or toArray call is synchronized on the list itself.
     */
    List listeners = new Vector();

    // add listener to list
    final void addListener(ChatListener listener) {
        // The lock makes the contains check and the add one step, so two threads adding the same
        // listener cannot both insert it; a listener equal to one already present is ignored.
        synchronized (this) {
           if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    // remove listener from list
    final boolean removeListener(ChatListener listener) {
        boolean remove;
        synchronized (this) {
            remove = this.listeners.remove(listener);
        }
        return remove;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (this.listeners != null) {
            // Works on a snapshot, so listeners added or removed inside a callback do not change
            // this loop.
            Object[] listenerList = this.listeners.toArray();
            switch (message.what) {
                case 16:
                    for (Object listener : listenerList) {
                        ((ChatListener) listener).onMessageReceived((ChatMessage) message.obj);
                    }
                    return;
                case 19:
                    for (Object listener : listenerList) {
                        ((ChatListener) listener).onVoiceStarted((VoiceMessage) message.obj);
                    }
                    return;
                case 20:
                    // arg1 is passed as the data size, and the int in arg2 widens to the long
                    // duration.
                    for (Object listener : listenerList) {
                        ((ChatListener) listener).onVoiceProgress((VoiceMessage) message.obj, message.arg1, message.arg2);
                    }
                    return;
                case 21:
                    ChatMessage chatMessage = (ChatMessage) message.obj;
                    for (Object listener : listenerList) {
                        // Code 21 with arg1 0 reports a successful send; any other arg1 reports a
                        // failure.
                        if (message.arg1 == 0) {
                            ((ChatListener) listener).onMessageSent(true, chatMessage);
                        } else {
                            ((ChatListener) listener).onMessageSent(false, chatMessage);
                        }
                    }
                    return;
                case 23:
                    for (Object listener : listenerList) {
                        ((ChatListener) listener).onVoiceStopped((VoiceMessage) message.obj);
                    }
                    return;
                case 25:
                    for (Object listener : listenerList) {
                        ((ChatListener) listener).onVoiceError((RecordError) message.obj);
                    }
                    return;
                // Other codes are ignored here; PlaybackHandler handles 768 and 769 after this
                // method returns.
                default:
                    return;
            }
        }
    }
}
