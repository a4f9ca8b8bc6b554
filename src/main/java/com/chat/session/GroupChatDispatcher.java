package com.chat.session;

import android.os.Message;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.types.MessageKind;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.NamePacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.UserInfoPacket;
import com.client.sdk.api.util.Logger;

/**
 * Dispatches the packets of group chat to an associated sessions.
 */
final class GroupChatDispatcher implements PacketListener {
    /**
     * Created lazily under the class lock in getInstance; there is at most one dispatcher per
     * process.
     */
    private static GroupChatDispatcher instance;

    /**
     * Static, so every dispatcher shares one handler; each construction replaces it with a fresh
     * GroupChatHandler.
     */
    static GroupChatHandler handler;

    /**
     * Creates a new instance.
     */
    private GroupChatDispatcher() {
        super();

        handler = new GroupChatHandler();
    }

    /**
     * Gets the singleton instance of GroupChatDispatcher.
     * 
     * @return an instance of GroupChatDispatcher.
     */
    public static synchronized GroupChatDispatcher getInstance() {
        // Synchronized method, so concurrent first calls still build only one dispatcher and one
        // handler.
        if (instance == null) instance = new GroupChatDispatcher();
        return instance;
    }

    /**
     * Gets a session of group chat with a specified user ID. If the session does not exist, it would be created.
     * 
     * @param userId
     *            to specify the ID of the user.
     * @return a session relevant to the specified user.
     * @see com.chat.session.MessageSender
     */
    private synchronized MessageSender getOrCreateSession(final String userId) {
        // String.valueOf on a String yields "null" for a null ID, so a missing name keys a session
        // literally named "null".
        return ChatManager.getInstance().getOrCreateChat(ChatType.GroupChat, String.valueOf(userId));
    }

    /**
     * Finds a session for a specified user.
     * 
     * @param userId
     *            to specify the ID of the user.
     * @return a session relevant to the specified user, which would be a <code>null</code> for absent.
     * @see com.chat.session.MessageSender
     */
    private synchronized MessageSender findSession(final String userId) {
        // Lookup uses the same String.valueOf key as creation, so both methods agree for null IDs.
        return ChatManager.getInstance().getChat(ChatType.GroupChat, String.valueOf(userId));
    }
    
    /**
     * Clears the sessions.
     */
    private synchronized void clearSessions() {
        ChatManager.getInstance().clearChats();
    }

    /**
     * Process the packets of the specified event.
     * 
     * @see com.app.client.net.packet.PacketEvent
     */
    @Override
    public final void onPacket(final PacketEvent event) {
        final ReadablePacket packet = event.getPacket();
        // Events without a packet are ignored.
        if (packet == null) return;

        if (packet instanceof NamePacket) {
            final NamePacket encodable = (NamePacket) packet;
            final int errorCode = encodable.getResult();
            final String userId = encodable.getGroupId();

            // Handles reply for sending message.
            MessageSender session = findSession(userId);
            // A send result for an unknown group creates the session so the result is still
            // delivered; when not logged in there is no session and the result is dropped.
            if (session == null) session = getOrCreateSession(userId);
            if (session != null) session.onSendResult(errorCode);

        } else if (packet instanceof UserInfoPacket) {
            // Handles the incoming group message.
            final UserInfoPacket encodable = (UserInfoPacket) packet;

            // Unpack.
            final int kindIndex = encodable.getKind();
            final MessageKind[] kinds = MessageKind.values();
            // The wire kind is used as an enum ordinal; out-of-range values drop the message
            // instead of throwing.
            if (kindIndex < 0 || kindIndex >= kinds.length) return; // Unknown kind of message.
            final MessageKind kind = kinds[kindIndex];
            
            final String userId = encodable.getGroupId();
            final String sender = encodable.getSender();

            final long date = encodable.getDate();
            final byte[] content = encodable.getContent();

            Logger.debug("", "income msg " + sender + ", " + userId);

            final ChatMessage message = MessageSender.createMessage(kind, date, content);
            // createMessage may return null, in which case nothing is posted to the listener.
            if (message == null) return; // Invalid message due to some reasons.

            // Sender is set from the sender field and receiver from the group id field, as the
            // packet layout is read here.
            message.setSendUserId(sender);
            message.setReceiverId(String.valueOf(userId));

            // Notify the listener here.
            if (handler != null) {
                final Message msg = Message.obtain();
                // Code 16 marks an incoming message, the same code the private dispatcher uses.
                msg.what = 16;
                msg.obj = message;
                handler.sendMessage(msg);
            }

        } else if (packet instanceof ErrorPacket) {
            // Handles the error messages.
            final ErrorPacket encodable = (ErrorPacket) packet;
            final int code = encodable.getErrorCode();
            
            switch (code) {
            case 1:
                // Error code 1 drops every chat session held by ChatManager, not only group chats.
                clearSessions();
                break;
            default:
                break;
            }
        }
    }

}
