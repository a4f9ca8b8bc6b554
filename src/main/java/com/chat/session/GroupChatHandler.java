package com.chat.session;

import android.os.Message;

/**
 * A handler that processes messages of group chat.
 */
final class GroupChatHandler extends ListenerHandler {
    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        if (this.listeners != null) {
            // The listener snapshot is taken but unused, and no message codes are handled here
            // beyond the superclass.
            this.listeners.toArray();
            switch (msg.what) {

            }
        }
    }

}
