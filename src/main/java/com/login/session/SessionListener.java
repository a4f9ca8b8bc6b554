/*
 * The list callbacks take raw ArrayLists, so their element types are not checked here.
 */
package com.login.session;

import com.chat.sdk.core.model.im.message.ChatMessage;

import java.util.ArrayList;

/**
 * Callbacks for login, friend, room list, notice and download events.
 */
public interface SessionListener
{

    void onDeleteFriend(String friendId, boolean success);

    void onLoginCanceled();

    void onNewNotice();

    void onGetRes(ChatMessage message, boolean success);

    void onGetNoticeList(ArrayList notices);

    void onGetRoomList(ArrayList rooms);

    void onGetFriendList(ArrayList friends);

    /**
     * Both take a SessionError, so one enum covers the reasons for closing and for errors.
     */
    void onSessionClosed(SessionError error);
    void onSessionError(SessionError error);

    void onLoginSuccess(boolean relogin);

    void onAddFriend(String friendId, boolean success);
}
