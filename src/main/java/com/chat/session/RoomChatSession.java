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
import com.client.sdk.api.net.packet.CounterPacket;
import com.client.sdk.api.net.packet.IdPacket;
import com.client.sdk.api.net.packet.ReversedLongBytesPacket;
import com.client.sdk.api.net.packet.TimedBytesPacket;
import com.client.sdk.api.net.packet.TimedLongPacket;
import com.client.sdk.api.net.packet.TokenPacket;
import com.client.sdk.api.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Session that controls room chat.
 * <p>
 * {@code RoomChatSession} sends messages and voice to a room via server and keeps a record of incoming voice for
 * each room member.
 * </p>
 * <p>
 * {@code RoomChatSession} instance can be accessed via {@link ChatManager}.
 * </p>
 * 
 * @see ChatManager
 */
public final class RoomChatSession extends MessageSender {
    /**
     * Static: entering a room needs no session; only the room ID is sent.
     */
    public static void enterRoom(final long roomId) {
        TimedLongPacket packet = (TimedLongPacket) Command.C2U_REQ_ENTER_ROOM.create();
        packet.writeTimedLong(roomId);
        Connection.getInstance().enqueue(packet);
    }

    /**
     * Keys are member ID strings; each record holds that member's incoming voice file and message.
     */
    private HashMap memberRecords;

    /**
     * Creates a new session by a specified user name.
     * 
     * @param userId
     *            to specify the unique ID of the user.
     * @param handler
     *            to specify a handler for listener.
     */
    RoomChatSession(final String userId, Handler handler) {
        super(ChatType.RoomChat, userId, handler);

        this.memberRecords = new HashMap();

    }

    @Override
    final AmrRecorder createRecorder(final int pitch, final float tempo) {
        return new AmrRecorder(ChatType.RoomChat, ChatManager.getInstance().getContext(), pitch, tempo);
    }

    @Override
    final VoiceMessage newVoiceMessage(Object... args) {
        // args[0] must be the member key; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        final RoomMemberRecord record = (RoomMemberRecord) this.memberRecords.get(args[0]);
        if(record!=null){
            return record.getVoiceMessage();
        }else{
            Logger.debug("groupsession", "GroupMemberRecord resetIncomingVoiceFile" + record);
        }
        return null;
    }

    @Override
    final void onMessageReady(final ChatMessage message) {
        // Pack the message.
        final TimedBytesPacket encodable = (TimedBytesPacket) Command.C2U_REQ_ROOM_SENDMSG.create();

        // Pack the message.
        final MessageType type = message.getType();
        // Voice is sent as EMT_VOICEFILE_EX; other types rely on matching enum ordinals.
        final MessageKind kind = MessageType.VOICE == type ? MessageKind.EMT_VOICEFILE_EX : MessageKind.values()[message.getType().ordinal()];
        // The session ID must be numeric; otherwise Long.valueOf throws NumberFormatException.
        encodable.writeTimedBytes(Long.valueOf(this.targetId), kind.ordinal(), message.getContent(), message.getContent().length);

        // Send the packet to server.
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    final void notifyVoice(final VoiceMessage message, Object...args) {
        // Only members that already have a record are updated; others are logged and skipped.
        final RoomMemberRecord record = (RoomMemberRecord) this.memberRecords.get(args[0]);
        if(record!=null){
            record.setVoiceMessage(message);
        }else{
            Logger.debug("groupsession", "GroupMemberRecord resetIncomingVoiceFile" + record);
        }
    }

    @Override
    final void sendVoiceBegin() {
        final IdPacket encodable = (IdPacket) Command.C2U_REQ_ROOM_VOICEBEGIN.create();
        // Room begin packets carry the room ID parsed as a long.
        encodable.writeId(Long.valueOf(this.targetId));
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    final void sendVoiceEnd() {
        final TokenPacket encodable = (TokenPacket) Command.C2U_REQ_ROOM_VOICEEND.create();
        encodable.writeToken(this.voiceId);
        // The voice id is reset only after the end packet is written.
        this.voiceId = 0;
        Connection.getInstance().enqueue(encodable);
    }

    @Override
    final void writeIncomingVoice(final byte[] data, Object...args) {
        final RoomMemberRecord record = (RoomMemberRecord)this.memberRecords.get(args[0]);
        if(record!=null){
            // Data arriving before createIncomingVoiceFile opens the stream is dropped.
            if (record.bufferedStream != null) {
                try {
                    record.bufferedStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }else{
            Logger.debug("groupsession", "GroupMemberRecord writeIncomingVoiceFile" + record);
        }
    }

    @Override
    public final BasePacket sendVoiceFrame(final byte[] data, int byteCount, int frameCount) {
        final ReversedLongBytesPacket encodable = (ReversedLongBytesPacket) Command.C2U_REQ_ROOM_SENDVOICE.create();
        // Each frame is sent immediately with the voice id; nothing is returned.
        encodable.writeReversedLongBytes(voiceId, byteCount, data, frameCount);
        Connection.getInstance().enqueue(encodable);
        return null;
    }

    @Override
    final void closeIncomingVoiceFile(Object... args) {
        final RoomMemberRecord record = (RoomMemberRecord) this.memberRecords.get(args[0]);
        if(record!=null){
            // The file field is cleared, but the file stays on disk.
            record.file = null;

            if (record.bufferedStream != null) {
                try {
                    Logger.error("", "write end");
                    // Same trailing marker as private chat, written before close.
                    record.bufferedStream.write("#!AMR".getBytes());
                    record.bufferedStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        record.bufferedStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                record.bufferedStream = null;
                record.fileStream = null;
            }

        }else{
            // First stop for an unknown member creates its record, so later createIncomingVoiceFile calls
            // for that member succeed.
            RoomMemberRecord roomMemberrRecord = new RoomMemberRecord(this);
            // The key is cast to String, so args[0] must be a String here or a ClassCastException
            // follows.
            memberRecords.put((String)args[0], roomMemberrRecord);
            Logger.debug("groupsession", "GroupMemberRecord resetIncomingVoiceFile" + record);
        }
    }

    @Override
    final File createIncomingVoiceFile(Object... args) {
        final RoomMemberRecord record = (RoomMemberRecord) this.memberRecords.get(args[0]);
        if(record!=null){
            // Returns null for a member with no record, so the caller has no file for the voice.
            return record.createFile();
        }else{
            Logger.debug("groupsession", "GroupMemberRecord createNewIncomingVoiceFile" + record);
        }
        return null;
    }

    /**
     * Clears the member records.
     */
    @Override
    public final void clearQueues() {
        if (this.memberRecords != null) {
            // Open incoming voice streams are closed before the records are dropped.
            for (Object value : this.memberRecords.values()) {
                final RoomMemberRecord record = (RoomMemberRecord) value;
                if (record.bufferedStream != null) {
                    try {
                        record.bufferedStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.memberRecords.clear();
            System.gc();
        }
    }

    /**
     * Leaves the current room.
     */
    public final void leaveRoom() {
        CounterPacket encodable = (CounterPacket) Command.C2U_REQ_LEAVE_ROOM.create();
        encodable.writeCounter(Long.valueOf(this.targetId));
        Connection.getInstance().enqueue(encodable);
    }
}
