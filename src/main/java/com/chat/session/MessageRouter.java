/*
 * Turns room packets from onPacket into calls on room sessions and into Android messages posted on
 * the shared PlaybackHandler, whose codes the handlers turn into listener callbacks. Sessions are
 * reached through ChatManager under ChatType.RoomChat. Only a RankPacket with result 0 can create
 * one; every other packet acts only on a session that already exists. Incoming voice is tracked by
 * room and voice id: ChannelPacket records the sender, PositionPacket writes chunks for that
 * sender, and PairPacket ends the stream. An ErrorPacket with code 1 drops all sessions and all
 * pending voice.
 */
package com.chat.session;

import android.os.Message;

import com.chat.sdk.core.types.MessageKind;
import com.app.client.net.packet.PacketEvent;
import com.app.client.net.packet.PacketListener;
import com.app.client.net.packet.response.ChannelPacket;
import com.app.client.net.packet.response.ErrorPacket;
import com.app.client.net.packet.response.FilePacket;
import com.app.client.net.packet.response.ListPacket;
import com.app.client.net.packet.response.NotifyPacket;
import com.app.client.net.packet.response.PairPacket;
import com.app.client.net.packet.response.PositionPacket;
import com.app.client.net.packet.response.RankPacket;
import com.app.client.net.packet.response.ReadablePacket;
import com.app.client.net.packet.response.ReplyPacket;
import com.app.client.net.packet.response.StatusPacket;
import com.app.client.net.packet.response.SyncPacket;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StringCodec;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// routes room chat packets to the room sessions and the voice listeners
final class MessageRouter implements PacketListener {
    /**
     * Static so that ChatManager can register room listeners on it and hand it to each new
     * RoomChatSession; it stays null until the first getInstance runs the constructor.
     */
    static PlaybackHandler listenerHandler;
    private static MessageRouter instance;
    /**
     * Entries are added on ChannelPacket, read on PositionPacket and removed on PairPacket or by
     * reset.
     */
    private HashMap pendingVoice;  // sender of each incoming voice message, keyed by pendingKey()

    private MessageRouter() {
        this.pendingVoice = new HashMap();
        // Handler's no-argument constructor binds to the calling thread's Looper, so the thread
        // that first calls getInstance must have one, and it receives all room callbacks.
        listenerHandler = new PlaybackHandler();
    }

    /**
     * Goes through getOrCreateChat, so it creates the room session when missing, and it gives null
     * whenever loginState is not 3.
     */
    private synchronized MessageSender getRoomChat(long room) {
        return ChatManager.getInstance().getOrCreateChat(ChatType.RoomChat, String.valueOf(room));
    }

    // singleton
    public static synchronized MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    // key value to track pending messages
    private static String pendingKey(long roomId, long voiceId) {
        // Room 12 with voice 5 gives "12_5".
        return roomId + "_" + voiceId;
    }

    /**
     * Uses getChat, which for RoomChat only reads the map, so it never creates a session and gives
     * null for an unknown room or while not logged in. The cast holds because RoomChat entries are
     * created as RoomChatSession.
     */
    private synchronized RoomChatSession getGroupChat(long chat) {
        return (RoomChatSession) ChatManager.getInstance().getChat(ChatType.RoomChat, String.valueOf(chat));
    }

    /**
     * Clears every session in ChatManager (single and group chats as well as rooms), then forgets
     * all pending voice senders.
     */
    private synchronized void reset() {
        ChatManager.getInstance().clearChats();
        pendingVoice.clear();
    }

    /**
     * Returns the removed session, or null when the room had none.
     */
    private synchronized MessageSender removeRoomChat(long room) {
        return ChatManager.getInstance().removeChat(ChatType.RoomChat, String.valueOf(room));
    }

    @Override
    public final void onPacket(PacketEvent event) {
        ReadablePacket packet = event.getPacket();
        if (packet == null) return;

        if (packet instanceof RankPacket) {
            RankPacket rankPacket = (RankPacket) packet;
            // Result 0 reports true only when the room chat exists or could be created; any other
            // result reports false.
            int result = rankPacket.getResult();
            long roomId = rankPacket.getRoomId();
            Message msg = Message.obtain();
            msg.what = 768;
            msg.obj = Long.valueOf(roomId);
            switch (result) {
                case 0:
                    if (getRoomChat(roomId) != null) {
                        msg.arg1 = 0;
                        break;

                    } else {
                        msg.arg1 = 1;
                        break;
                    }
                default:
                    msg.arg1 = 1;
                    break;
            }
            if (listenerHandler != null) {
                listenerHandler.sendMessage(msg);
            }
        } else if (packet instanceof StatusPacket) {
            StatusPacket statusPacket = (StatusPacket) packet;
            int status = statusPacket.getResult();
            long room = statusPacket.getRoomId();
            // arg1 is not set, so it keeps the 0 that Message.obtain gives, and PlaybackHandler
            // reports onLeaveRoom with true for this room.
            if (listenerHandler != null) {
                Message msg = Message.obtain();
                msg.what = 769;
                msg.obj = Long.valueOf(room);
                listenerHandler.sendMessage(msg);
            }
            switch (status) {
                // Status 0 or 1 removes the room session from ChatManager; any other status keeps
                // it, and the leave event above is posted either way.
                case 0:
                case 1:
                    removeRoomChat(room);
                    return;
                default:
                    return;
            }
        } else if (packet instanceof ReplyPacket) {
            ReplyPacket replyPacket = (ReplyPacket) packet;
            int requestCode = replyPacket.getResult();
            long chatId = replyPacket.getRoomId();
            // The result code reaches onSendResult unchanged, and only for a room session that
            // already exists.
            MessageSender stopChat = getGroupChat(chatId);
            if (stopChat != null) {
                stopChat.onSendResult(requestCode);
            }
        } else if (packet instanceof FilePacket) {
            FilePacket filePacket = (FilePacket) packet;
            // The kind is used as an ordinal, so a value outside the MessageKind range
            // throws ArrayIndexOutOfBoundsException.
            MessageKind kind = MessageKind.values()[filePacket.getKind()];
            long chatId = filePacket.getRoomId();
            String sender = StringCodec.decode(filePacket.getSender());
            long date = filePacket.getDate();
            byte[] content = filePacket.getContent();
            Logger.debug("", "income msg " + sender + ", " + chatId);
            // A packet for a room with no open session is dropped without posting anything.
            if (getGroupChat(chatId) != null) {
                ChatMessage msg = MessageSender.createMessage(kind, date, content);
                if (msg != null) {
                    msg.setSendUserId(sender);
                    // The receiver id carries the room id, so listeners can tell which room the message
                    // came from.
                    msg.setReceiverId(String.valueOf(chatId));
                    msg.setRoomMessage(true);
                    if (listenerHandler != null) {
                        Message m = Message.obtain();
                        // Code 16 is handled in ListenerHandler, so each listener gets
                        // onMessageReceived with this room message.
                        m.what = 16;
                        m.obj = msg;
                        listenerHandler.sendMessage(m);
                    }
                }
            }
        } else if (packet instanceof NotifyPacket) {
            NotifyPacket notifyPacket = (NotifyPacket) packet;
            int status = notifyPacket.getState();
            long chatId = notifyPacket.getRoomId();
            MessageSender voiceChat = getGroupChat(chatId);
            if (voiceChat != null) {
                // The state and room id go to the session unchanged; unknown rooms are ignored.
                voiceChat.onVoiceState(status, chatId);
            }
        } else if (packet instanceof ChannelPacket) {
            ChannelPacket channelPacket = (ChannelPacket) packet;
            long roomId = channelPacket.getRoomId();
            String session = StringCodec.decode(channelPacket.getSender());
            long voiceId = channelPacket.getVoiceId();
            long date = channelPacket.getDate();
            RoomChatSession chat = getGroupChat(roomId);
            if (chat != null) {
                // The sender is stored before any chunks arrive so PositionPacket and PairPacket
                // with the same room and voice id can find it.
                pendingVoice.put(pendingKey(roomId, voiceId), session);
                // For the same sender, the close call comes before createIncomingVoiceFile, and
                // the file it returns is the one set on the message.
                chat.closeIncomingVoiceFile(session);
                File voiceFile = chat.createIncomingVoiceFile(session);
                VoiceMessage msg = new VoiceMessage();
                msg.setFile(voiceFile);
                msg.setType(MessageType.VOICE);
                msg.setDate(date);
                msg.setSendUserId(session);
                msg.setReceiverId(String.valueOf(roomId));
                chat.notifyVoice(msg, session);
                if (listenerHandler != null) {
                    Message m = Message.obtain();
                    // The start of a voice stream is posted as code 16, so listeners see it
                    // through onMessageReceived.
                    m.what = 16;
                    m.obj = msg;
                    listenerHandler.sendMessage(m);
                }
            }
        } else if (packet instanceof PositionPacket) {
            PositionPacket positionPacket = (PositionPacket) packet;
            long roomId = positionPacket.getRoomId();
            long voiceId = positionPacket.getVoiceId();
            byte[] voiceData = positionPacket.getVoiceData();
            int frameCount = positionPacket.getFrameCount();
            Message msg;
            MessageSender channel = getGroupChat(roomId);
            if (channel != null) {
                // Gives null when no ChannelPacket with the same room and voice id was seen
                // first, and null is passed on as the session.
                String session = (String) pendingVoice.get(pendingKey(roomId, voiceId));
                // The chunk is written before newVoiceMessage is asked for the message whose
                // duration is then raised.
                channel.writeIncomingVoice(voiceData, session);
                VoiceMessage voice = channel.newVoiceMessage(session);
                // Each chunk adds its frame count times 20 to the duration; 3 frames add 60.
                voice.setDuration(frameCount * 20 + voice.getDuration());
                if (listenerHandler != null) {
                    msg = Message.obtain();
                    // Each chunk posts code 17 with the voice message whose duration now includes
                    // this chunk.
                    msg.what = 17;
                    msg.obj = voice;
                    listenerHandler.sendMessage(msg);
                }
            }
        } else if (packet instanceof SyncPacket) {
            SyncPacket syncPacket = (SyncPacket) packet;
            int errorCode = syncPacket.getResult();
            long roomId = syncPacket.getRoomId();
            MessageSender chat = getGroupChat(roomId);
            if (chat != null) {
                // The result code goes to onVoiceFinished unchanged; unknown rooms are ignored.
                chat.onVoiceFinished(errorCode);
            }
        } else if (packet instanceof PairPacket) {
            PairPacket pairPacket = (PairPacket) packet;
            long roomId = pairPacket.getRoomId();
            long voiceId = pairPacket.getVoiceId();
            Message msg;
            MessageSender chat = getGroupChat(roomId);
            if (chat != null) {
                // Removing rather than reading ends tracking for this voice id, so a later chunk
                // with the same room and voice id gets a null sender.
                String session = (String) pendingVoice.remove(pendingKey(roomId, voiceId));
                VoiceMessage voice = chat.newVoiceMessage(session);
                // notifyVoice gets null, then the sender's file is closed, and the message from
                // newVoiceMessage is posted as code 18.
                chat.notifyVoice(null, session);
                chat.closeIncomingVoiceFile(session);
                if (listenerHandler != null) {
                    msg = Message.obtain();
                    msg.what = 18;
                    msg.obj = voice;
                    listenerHandler.sendMessage(msg);
                }
            }
        } else if (packet instanceof ListPacket) {
            ListPacket listPacket = (ListPacket) packet;
            long chatId = listPacket.getRoomId();
            ArrayList list = listPacket.getMembers();
            if (listenerHandler != null) {
                Message msg = Message.obtain();
                msg.what = 770;
                msg.obj = list;
                // arg1 holds an int, so the cast keeps only the low 32 bits of the room id; ids up
                // to Integer.MAX_VALUE arrive unchanged. The member list goes in obj, and no room
                // session is needed.
                msg.arg1 = (int) chatId;
                listenerHandler.sendMessage(msg);
            }
        } else if (packet instanceof ErrorPacket) {
            ErrorPacket errorPacket = (ErrorPacket) packet;
            int errorCode = errorPacket.getErrorCode();
            switch (errorCode) {
                // Only error code 1 acts, by resetting all sessions and pending voice; every other
                // code is ignored.
                case 1:
                    reset();
                    return;
                default:
                    return;
            }
        }
    }
}
