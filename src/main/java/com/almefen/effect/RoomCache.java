/*
 * Remembers the ids of rooms entered while online and enters them again after a relogin. addRoom,
 * removeRoom and clearRooms change one list, each under a lock on that list, and onLoginSuccess
 * holds the same lock while it walks the list. A cancelled login or a session closed with a null
 * error empties the list, and the other session callbacks do nothing.
 */
package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.client.sdk.api.util.Logger;
import com.login.session.SessionError;
import com.login.session.SessionListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 控制聊天室在登录时的重连
 * 
 */
final class RoomCache implements SessionListener {

    /**
     * 在线连接的聊天室列表
     */
    private ArrayList rooms = new ArrayList();
  
    /**
     * The manager argument is not stored; rooms are entered again through
     * ChatImageManager.getInstance().
     */
    RoomCache(ChatImageManager manager) {
    }
    
    @Override
	public final void onLoginCanceled() {		
    	//取消登录，清空已连接过的聊天室
    	clearRooms();		
	}
	
	@Override
	public final void onGetNoticeList(ArrayList notices) {
		
	}
	
	@Override
	public final void onGetRoomList(ArrayList rooms) {
		
	}
	
	@Override
	public final void onSessionError(SessionError error) {		
		
	}
	
	@Override
	public final void onGetRes(ChatMessage message, boolean success) {
		
	}
	
	@Override
	public final void onAddFriend(String friendId, boolean success) {
		
	}
	
	@Override
	public final void onGetFriendList(ArrayList friends) {
		
	}
	
	@Override
	public final void onNewNotice() {
		
	}	
	
	@Override
	public final void onSessionClosed(SessionError error) {
		//正常关闭会话，则清空已连接过的聊天室
		if(error == null){
			// A non-null error leaves the list as it is, so those rooms are entered again on the
			// next relogin.
			clearRooms();
		}
	}

	@Override
	public final void onDeleteFriend(String friendId, boolean success) {
		
	}

	/**
	 * After a relogin, every remembered room id is requested again in list order. A first login
	 * does nothing.
	 */
	@Override
	public final void onLoginSuccess(boolean relogin) {
		//聊天室在收到重连消息后重新获取聊天室数据
		if (relogin) {
			synchronized(rooms) {
				Iterator iter = rooms.iterator();
				while (iter.hasNext()) {
					Long roomId = (Long) iter.next();
					ChatImageManager.getInstance().enterRoom(roomId);
					Logger.debug("", "restore room : " + roomId);
				}
			}

		}
	}

	/** 增加房间 */
	public final void addRoom(Long roomId) {
		synchronized (rooms) {
			// The check keeps each id once, so a room added twice is requested only once on
			// relogin.
			if (!rooms.contains(roomId)) {
				rooms.add(roomId);
			}
		}
	}

	/** 移除房间 */
	public final void removeRoom(Long roomId) {
		synchronized (rooms) {
			if (rooms.contains(roomId)) {
				rooms.remove(roomId);
			}
		}
	}

	/** 清空所有在线聊天室缓存 */
	public final void clearRooms() {
		synchronized (rooms) {
			rooms.clear();
		}
	}
  }
