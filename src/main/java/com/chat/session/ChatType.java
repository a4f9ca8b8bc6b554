package com.chat.session;

// kinds of chat sessions
public enum ChatType {
    /**
     * Its name is the prefix of each session key in ChatManager.
     */
    SingleChat, RoomChat, GroupChat
}
