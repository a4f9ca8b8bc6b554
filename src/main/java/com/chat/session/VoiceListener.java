package com.chat.session;

/**
 * Listener of room chats: entering and leaving a room, besides the chat events.
 */
public interface VoiceListener extends ChatListener {
    /**
     * Listener for the enter room result.
     * 
     * @param success
     *            a flag that tells whether the room was entered or not.
     * @param roomId
     *            the ID of the room.
     */
    void onEnterRoom(final boolean success, final long roomId);

    /**
     * Listener for the leave room result.
     * 
     * @param success
     *            a flag that tells whether the room was left or not.
     * @param roomId
     *            the ID of the room.
     */
    void onLeaveRoom(final boolean success, final long roomId);

}
