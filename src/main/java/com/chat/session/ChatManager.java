/*
 * Keeps one MessageSender session for each chat type and key, creating sessions only while
 * LoginManager.loginState is 3, and gives each new session the static handler of the dispatcher
 * for its type. Building the singleton registers the three dispatchers with Connection. If
 * MessageRouter does not exist yet, this also creates its PlaybackHandler. So the thread that
 * first creates the router, here or through addRoomListener, needs an Android Looper, and room
 * callbacks run on that thread. Listener registration does not go through the map; it goes
 * straight to the dispatchers' static handlers.
 */
package com.chat.session;

import android.content.Context;

import com.chat.sdk.core.net.Connection;
import com.login.session.LoginManager;

import java.util.HashMap;

// keeps the open chat sessions by type and id, and registers the dispatchers with the connection
public final class ChatManager {
    private static ChatManager instance;
    private Context context;
    /**
     * Keys are strings built by chatKey, such as "RoomChat-42", and the values are the session
     * objects.
     */
    private HashMap chats;

    private ChatManager() {
        this.chats = new HashMap();
        Connection.addListener(PrivateChatDispatcher.getInstance());
        Connection.addListener(MessageRouter.getInstance());
        Connection.addListener(GroupChatDispatcher.getInstance());
    }

    // singleton
    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public static void addRoomListener(VoiceListener listener) {
        // getInstance runs first because the router's constructor is what assigns listenerHandler;
        // on first use the next line would otherwise read null.
        MessageRouter.getInstance();
        MessageRouter.listenerHandler.addListener(listener);
    }


    public static void addChatListener(ChatListener listener) {
        PrivateChatDispatcher.getInstance();
        PrivateChatDispatcher.handler.addListener(listener);
    }

    public static boolean removeRoomListener(VoiceListener listener) {
        MessageRouter.getInstance();
        return MessageRouter.listenerHandler.removeListener(listener);
    }

    public static boolean removeChatListener(ChatListener listener) {
        PrivateChatDispatcher.getInstance();
        return PrivateChatDispatcher.handler.removeListener(listener);
    }

    // looks up an open chat while logged in; a missing group chat is created
    private synchronized MessageSender findChat(ChatType chat, String key) {
        // Without loginState 3 nothing is looked up, so a session stored earlier is hidden too.
        if (LoginManager.loginState != 3) {
            return null;
        }

        String chatKey = chatKey(chat, key);
        MessageSender ret = (MessageSender) this.chats.get(chatKey);
        // A missing room chat stays null here. On the group path, getOrCreateChat checks the login
        // again under the same re-entrant lock.
        if (ret == null && ChatType.GroupChat == chat) {
            ret = getOrCreateChat(chat, key);

        }
        return ret;
    }

    /**
     * The map is a plain HashMap; every method that reads or changes it holds the manager's lock.
     */
    final synchronized MessageSender getOrCreateChat(ChatType type, String key) {
        if (LoginManager.loginState != 3) {
            return null;
        }
        String chatKey = chatKey(type, key);
        MessageSender ret = null;
        // The key is present, so findChat finds the entry and does not call back into this method.
        if (hasChat(type, key)) {
            ret = findChat(type, key);
        } else {
            switch (type) {
                case SingleChat:
                    ret = new SingleChatSession(key, PrivateChatDispatcher.handler);
                    break;
                case RoomChat:
                    ret = new RoomChatSession(key, MessageRouter.listenerHandler);
                    break;
                case GroupChat:
                    ret = new GroupChatSession(key, GroupChatDispatcher.handler);
                    break;
                default:
                    return null;
            }
            // The new session is stored before it is returned, so a second call with the same type
            // and key gets the same object.
            this.chats.put(chatKey, ret);
        }
        return ret;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the removed session, or null when there was no entry.
     */
    final synchronized MessageSender removeChat(ChatType type, String key) {
        String chatKey = chatKey(type, key);
        if (hasChat(type, key)) {
            return (MessageSender) this.chats.remove(chatKey);
        }
        return null;
    }

    public final synchronized void clearChats() {
        this.chats.clear();
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * A single chat is always created on demand, a group chat is created by findChat when missing,
     * and a room chat is only looked up. A null type throws NullPointerException in the switch.
     */
    public final MessageSender getChat(ChatType chat, String key) {
        MessageSender ret = null;
        switch (chat) {
            case SingleChat:
                ret = getOrCreateChat(ChatType.SingleChat, key);
                break;
            case RoomChat:
                ret = findChat(ChatType.RoomChat, key);
                break;
            case GroupChat:
                ret = findChat(ChatType.GroupChat, key);
                break;
        }
        return ret;
    }

    /**
     * Not synchronized itself; both callers, getOrCreateChat and removeChat, already hold the
     * lock.
     */
    private boolean hasChat(ChatType type, String key) {
        String chatKey = chatKey(type, key);
        return this.chats.containsKey(chatKey);
    }

    /**
     * The enum appends its name, so RoomChat with key "42" gives "RoomChat-42". The prefix keeps
     * the same id apart across chat types.
     */
    private static String chatKey(ChatType type, String key) {
        StringBuffer buf = new StringBuffer();
        return buf.append(type).append("-").append(key).toString();
    }
}
