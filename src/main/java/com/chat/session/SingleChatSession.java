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
import com.client.sdk.api.net.packet.LongBytesPacket;
import com.client.sdk.api.net.packet.LongPacket;
import com.client.sdk.api.net.packet.StringPacket;
import com.client.sdk.api.net.packet.TypedBytesPacket;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StorageDirs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Session that controls single chat.
 * <p>
 * {@code SingleChatSession} provides ways to interact with a specific user via server. It supplies an interface to
 * send instant message to other user, couple with another interface for the user to receive message that arrives.
 * </p>
 * <p>
 * {@code SingleChatSession} instance can be accessed via {@link ChatManager}.
 * </p>
 * 
 * @see ChatManager
 */
public final class SingleChatSession extends MessageSender {
    /**
     * The file and both streams are set together by createIncomingVoiceFile and cleared together by
     * closeIncomingVoiceFile.
     */
    private File musicFile; // Incoming voice file.
    private BufferedOutputStream musicStream;
    private FileOutputStream fileStream;

    private VoiceMessage voiceMessage; // Current incoming voice message.

    /**
     * Creates a new session by a specified user name.
     * 
     * @param userId 
     *            to specify the unique ID of the user.
     * @param handler
     *            to specify a handler for listener.
     */
    SingleChatSession(final String userId, Handler handler) {
        super(ChatType.SingleChat, userId, handler);
    }

    @Override
    final AmrRecorder createRecorder(final int pitch, final float tempo) {
        return new AmrRecorder(ChatType.SingleChat, ChatManager.getInstance().getContext(), pitch, tempo);
    }

    @Override
    final void onMessageReady(final ChatMessage message) {
        // Pack the message.
        final TypedBytesPacket encodable = (TypedBytesPacket) Command.C2U_REQ_SHORT_MSG.create();

        // Pack the message.
        final MessageType type = message.getType();
        // Voice is sent as EMT_VOICEFILE_EX; other types rely on matching enum ordinals.
        final MessageKind kind = MessageType.VOICE == type ? MessageKind.EMT_VOICEFILE_EX : MessageKind.values()[message.getType().ordinal()];
        final TypedBytesPacket packet = encodable.writeTypedBytes(this.targetId, kind, message.getContent());

        // Send the packet to server.
        Connection.getInstance().enqueue(packet);
    }

    @Override
    public final VoiceMessage newVoiceMessage(Object... args) {
        return this.voiceMessage;
    }

    @Override
    public final void notifyVoice(final VoiceMessage message, Object...args) {
        this.voiceMessage = message;
    }

    @Override
    final void sendVoiceBegin() {
        // Tells the server a voice stream to this user is starting.
        final StringPacket encodable = ((StringPacket) Command.C2U_REQ_CHAT_VOICEBEGIN.create()).writePeerId(this.targetId);
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    final void sendVoiceEnd() {
        final LongPacket encodable = ((LongPacket) Command.C2U_REQ_CHAT_VOICEEND.create()).writeVoiceId(voiceId);
        // The voice id is reset after it is read, so the end packet carries the value used by the
        // data packets.
        voiceId = 0;
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    public final void writeIncomingVoice(final byte[] data, Object... args) {

        // Chunks arriving before createIncomingVoiceFile or after closeIncomingVoiceFile are silently dropped.
        if (this.musicStream != null) {
            try {
                this.musicStream.write(data);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final BasePacket sendVoiceFrame(final byte[] data, int byteCount, int frameCount) {
        final LongBytesPacket encodable = (LongBytesPacket) Command.C2U_REQ_CHAT_VOICEDATA.create();
        // Each recorded frame is sent at once, tagged with the voice id; nothing is returned to the
        // caller.
        encodable.writeLongAndBytes(voiceId, byteCount, data, frameCount);
        Connection.getInstance().enqueue(encodable);
        return null;
    }

    @Override
    public final void closeIncomingVoiceFile(Object... args) {
        // Only the field is cleared; the written file stays on disk for the message that refers to
        // it.
        this.musicFile = null;

        if (this.musicStream != null) {
            try {
                Logger.error("", "write end");
                // A marker is appended at the end of the file before it is closed.
                this.musicStream.write("#!AMR".getBytes());
                this.musicStream.flush();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    this.musicStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            // Both streams are cleared so later chunks are ignored and a new createIncomingVoiceFile starts
            // fresh.
            this.musicStream = null;
            this.fileStream = null;
        }

    }

    @Override
    public final File createIncomingVoiceFile(Object... args) {

        // Get the directory.
        final File voiceDir = StorageDirs.getVoiceDir();
        final File tempDir = new File(voiceDir.getAbsolutePath());
        final StringBuilder name = new StringBuilder(tempDir.getAbsolutePath());

        // Append the informations for unique identity.
        name.append("/");
        name.append("privateChat_");
        name.append(this.targetId);
        name.append("_");
        // The millisecond timestamp makes each file name unique per user, e.g.
        // privateChat_42_1700000000000.
        name.append(System.currentTimeMillis());
        this.musicFile = new File(name.toString());

        if (this.musicFile.exists()) {
            // A name collision deletes the old file rather than appending to it.
            this.musicFile.delete();
        }

        try {
            this.musicFile.createNewFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        try {
            this.fileStream = new FileOutputStream(this.musicFile);
            // If opening fails, musicStream stays as before and the returned file may be empty.
            this.musicStream = new BufferedOutputStream(this.fileStream, 512);

        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }

        return this.musicFile;
    }

    /**
     * Closes the stream of the incoming voice file.
     */
    @Override
    public final void clearQueues() {
        // The stream is closed but not set to null, so later writes raise an IOException that is
        // caught and printed.
        if (this.musicStream != null) {
            try {
                this.musicStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // The superclass finalizer runs before the stream is closed.
        super.finalize();
        this.clearQueues();
    }
}
