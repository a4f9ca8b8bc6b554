package com.login.session;

import com.chat.sdk.core.model.im.message.ChatMessage;

import java.util.ArrayList;

/**
 * Callbacks for session connection, account and contact list events.
 */
public interface SessionListener
{

    void onAccountChanged(String text, boolean state);

    void onConnected();

    void onDisconnected();

    void onEntryUpdated(ChatMessage message, boolean state);

    void onFriendsLoaded(ArrayList list);

    void onGroupsLoaded(ArrayList list);

    void onListReceived(ArrayList list);

    /**
     * Receives the SessionError cause when the session ends.
     */
    void onSessionClosed(SessionError error);
    void onSessionError(SessionError error);

    void onStateChanged(boolean state);

    void onStatusChanged(String text, boolean state);
}
