package com.chat.session;

import android.os.Message;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.types.MessageKind;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.ChunkPacket;
import com.app.client.net.packet.response.DataTransferPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.KeyedPacket;
import com.app.client.net.packet.response.MessagePacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.ScorePacket;
import com.app.client.net.packet.response.SessionPacket;
import com.app.client.net.packet.response.TimePacket;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StringCodec;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Dispatches the packets of single chat to an associated session.
 */
final class PrivateChatDispatcher implements PacketListener {
    private static PrivateChatDispatcher instance;

    /**
     * Creates a new instance.
     */
    private PrivateChatDispatcher() {
        super();
        // Static field: constructing the singleton replaces the handler shared by all instances.
        handler = new ListenerHandler();
    }

    /**
     * Gets the singleton instance of PrivateChatDispatcher.
     * 
     * @return an instance of PrivateChatDispatcher.
     */
    public static synchronized PrivateChatDispatcher getInstance() {
        if (instance == null) instance = new PrivateChatDispatcher();
        return instance;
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
        // Unlike the group dispatcher, the ID is passed unchanged, so a null ID is looked up as
        // null.
        return ChatManager.getInstance().getChat(ChatType.SingleChat, userId);
    }

    /**
     * Clears the sessions.
     */
    private synchronized void clearSessions() {
        ChatManager.getInstance().clearChats();
        // Voice ID mappings are dropped with the sessions so stale voice packets find no session.
        this.voiceUserIds.clear();
    }

    // Declares and initializes a mapping of voice IDs to user IDs.
    private HashMap voiceUserIds = new HashMap();

    static  ListenerHandler handler ;

    @Override
    public final void onPacket(final PacketEvent event) {

        final ReadablePacket packet = event.getPacket();

        if (packet == null)  return;
           

        if (packet instanceof ChunkPacket) {
            // Handles the replies for the text message.
            final ChunkPacket chatPacket = (ChunkPacket) packet;
            final int errorCode = chatPacket.getResult();
            final byte[] bytes = chatPacket.getPeerId();

            // Gets the target session.
            MessageSender session = this.findSession(StringCodec.decode(bytes));
            // Replies for sessions that no longer exist are discarded rather than creating one.
            if (session == null) return; // The target session does not exist.

            session.onSendResult(errorCode);

        } else if (packet instanceof SessionPacket) {

            // Handles the text message.
            final SessionPacket enc = (SessionPacket) packet;

            // Unpack.
            final int typeIndex = enc.getKind();
            final MessageKind[] kinds = MessageKind.values();
            // The kind field is an enum ordinal; unknown values are dropped.
            if (typeIndex < 0 || typeIndex >= kinds.length) return; // Unknown kind of message.
            final MessageKind kind = kinds[typeIndex];
            final String userId = StringCodec.decode(enc.getSender());
            final long date = enc.getDate();
            final byte[] extras = enc.getContent();

            MessageSender session = this.findSession(userId);
            // Text from a user without an open session is discarded.
            if (session != null) {
                final ChatMessage message = MessageSender.createMessage(kind, date,
                        extras);
                if (message == null) return;

                message.setSendUserId(userId);
                // In a private chat the receiver is always the local user.
                message.setReceiverId(MessageUtils.userId);

                // Notify the listener here.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 16;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }

            }
        } else if (packet instanceof MessagePacket) {
            // Handles the incomes of voice.
            final MessagePacket enc = (MessagePacket) packet;

            int state = enc.getState();
            final String userId = StringCodec.decode(enc.getPeerId());
            final long voiceId = enc.getVoiceId();
            Logger.debug("", "on send voice " + state);
            final MessageSender session = this.findSession(userId);

            if (session != null) {
                // Records which user owns this voice stream so later chunk and end packets, keyed
                // only by voice ID, reach the session.
                this.voiceUserIds.put(voiceId, userId);
                session.onVoiceState(state, voiceId);
            }

        } else if (packet instanceof DataTransferPacket) {
            final DataTransferPacket encodable = (DataTransferPacket) packet;

            // Unpack.
            final String userId = StringCodec.decode(encodable.getSender());
            final long voiceId = encodable.getVoiceId();
            final long date = encodable.getDate();

            Logger.debug("", "id voice " + userId);
            MessageSender session = this.findSession(userId);
            if (session != null) {
                // Closes any previous incoming file before createIncomingVoiceFile opens a new one for this
                // voice.
                session.closeIncomingVoiceFile();
                // Create a temp file for the incoming voice message.
                File file = session.createIncomingVoiceFile();
                // Let's create a message for this transaction.
                final VoiceMessage message = new VoiceMessage();
                message.setFile(file);
                message.setType(MessageType.VOICE);
                message.setDate(date);
                message.setSendUserId(userId);
                message.setReceiverId(MessageUtils.userId);

                // Map the voice ID to the user name.
                this.voiceUserIds.put(voiceId, userId);

                // Register the voice message with the session.
                session.notifyVoice(message);

                // Notify the listener here.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 16;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }
        } else if (packet instanceof KeyedPacket) {
            final KeyedPacket encodable = (KeyedPacket) packet;

            final long voiceId = encodable.getVoiceId();
            final byte[] data = encodable.getVoiceData();
            final int frameCount = encodable.getFrameCount();

            // Retrieves the relevant user name relevant to the specified voice ID.
            final String userId = (String) this.voiceUserIds.get(voiceId);
            final MessageSender session = this.findSession(userId);

            if (session != null) {
                // Chunk bytes go to the stream opened by createIncomingVoiceFile; nothing is written if
                // none is open.
                session.writeIncomingVoice(data);
                final VoiceMessage message = session.newVoiceMessage(); // Current incoming voice message.

                // Each frame adds 20 ms; e.g. 5 frames add 100 to the duration.
                message.setDuration(message.getDuration() + frameCount * 20);

                // Notify the listener here.
                if (handler != null) {
                    Message msg = Message.obtain();
                    // Code 17 marks a progress update for an incoming voice message.
                    msg.what = 17;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }
        } else if (packet instanceof ScorePacket) {
            // Unpack.
            final ScorePacket encodable = (ScorePacket) packet;

            final int errorCode = encodable.getResult();
            final long voiceId = encodable.getVoiceId();

            Logger.debug("", "on stop voice " + errorCode);
            // Turns off incoming audio stream.
            final MessageSender session = this.findSession((String) this.voiceUserIds.remove(voiceId));

            if (session != null) {
                // Finish the audio record.
                session.onVoiceFinished(errorCode);

            }

        } else if (packet instanceof TimePacket) {
            // Gotta the voice file completely.

            // Unpack.
            final TimePacket encodable = (TimePacket) packet;
            final long voiceId = encodable.getVoiceId();

            // Gets the associated user ID.
            final MessageSender session = this.findSession((String) this.voiceUserIds.remove(voiceId));

            if (session != null) {
                // Taken before notifyVoice(null) clears it, so the listener still gets the
                // finished message.
                final VoiceMessage temp = session.newVoiceMessage();

                // Unregister the buffer.
                session.notifyVoice(null); // The voice file is now completed.
                // Writes the trailing marker and closes the file before the listener is told.
                session.closeIncomingVoiceFile(); // Finished the incoming voice file.

                // Notify the listener here.
                if (handler != null) {
                    Message msg = Message.obtain();
                    // Code 18 marks a completed incoming voice message.
                    msg.what = 18;
                    msg.obj = temp;
                    handler.sendMessage(msg);
                }
            }

        } else if (packet instanceof ErrorPacket) {
            // Handles the error messages.
            final ErrorPacket encodable = (ErrorPacket) packet;
            final int code = encodable.getErrorCode();
            
            switch (code) {
            case 1:
                // Error code 1 clears all sessions and voice mappings.
                clearSessions();
                break;
            default:
                break;
            }
           
           
        }
    }

}
