package com.chat.session;

import android.os.Handler;

import com.almefen.effect.player.AmrRecorder;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.chat.sdk.core.types.MessageKind;
import com.chat.sdk.core.net.Connection;
import com.app.client.net.packet.Command;
import com.client.sdk.api.net.packet.BasePacket;
import com.client.sdk.api.net.packet.StringBytesPacket;

import java.io.File;

/**
 * Session that controls group chat.
 * <p>
 * {@code GroupChatSession} sends messages to a group via server.
 * </p>
 * <p>
 * {@code GroupChatSession} instance can be accessed via {@link ChatManager}.
 * </p>
 * 
 * @see ChatManager
 */
public final class GroupChatSession extends MessageSender {

    /**
     * Creates a new session by a specified user name.
     * 
     * @param userId 
     *            to specify the unique ID of the user.
     * @param handler
     *            to specify a handler for listener.
     */
    GroupChatSession(final String userId, Handler handler) {
        super(ChatType.GroupChat, userId, handler);
    }

    @Override
    final AmrRecorder createRecorder(final int pitch, final float tempo) {
        // The recorder is tagged with the group chat type so it is routed as group audio.
        return new AmrRecorder(ChatType.GroupChat, ChatManager.getInstance().getContext(), pitch, tempo);
    }

    @Override
    final void onMessageReady(final ChatMessage message) {
        final StringBytesPacket encodable = (StringBytesPacket) Command.C2U_REQ_GROUP_SENDMSG.create();

        // Pack the message.
        final MessageType type = message.getType();
        // Voice messages are sent as EMT_VOICEFILE_EX; other types map by ordinal, so MessageType
        // and MessageKind ordinals must line up.
        final MessageKind kind = MessageType.VOICE == type ? MessageKind.EMT_VOICEFILE_EX : MessageKind.values()[message.getType().ordinal()];
        // getContent is called twice; the length passed is the length of the same content array.
        encodable.writeStringAndBytes(this.targetId, kind.ordinal(), message.getContent(), message.getContent().length);

        // Send the packet to server.
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    final VoiceMessage newVoiceMessage(Object...args) {
        // Callers must handle null: group sessions never hold an incoming voice message.
        return null; // Not supported in group chat.
    }

    @Override
    final void notifyVoice(final VoiceMessage message, Object...args) {
        // IDLE NOW.
    }

    @Override
    final void sendVoiceEnd() {
        // IDLE NOW.
    }

    @Override
    final void sendVoiceBegin() {
        // IDLE NOW.
    }

    @Override
    final void writeIncomingVoice(final byte[] data, Object...args) {
        // IDLE NOW.
    }

    @Override
    public final BasePacket sendVoiceFrame(final byte[] data, int byteCount, int frameCount) {
        // Recorded audio is not sent for group chat; the data is discarded.
        return null;
    }

    @Override
    final void closeIncomingVoiceFile(Object...args) {
        // IDLE NOW.
    }

    @Override
    final File createIncomingVoiceFile(Object... args) {
        // Callers get null and must not write to a file for group chat.
        return null; // No temp file for group chat.
    }
}
