/*
 * Session callbacks are forwarded as general events. Each callback packs its arguments into an
 * Object array in a fixed order and calls dispatch, which calls encodeEvent to build an event name
 * and a JSON payload for the runtime. encodeEvent finds a fixed case number through ordinalMap,
 * which fills a shared static table once under the class lock. The array order each callback uses
 * must match the indexes its case reads.
 */
package com.taldelor.qplusane.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taldelor.qplusane.media.MessageUtils;
import com.chat.sdk.core.model.im.message.Account;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.login.session.SessionError;
import com.login.session.SessionListener;

public final class GeneralEventListener
extends BaseEventDispatcher
implements SessionListener
{
  @Override
  public final void
    onDeleteFriend(String friendId, boolean success)
  {
    // Payload order is friend id, then success, matching data[0] and data[1] in the friend cases.
    this.dispatch(GeneralEvent.ON_DELETE_FRIEND, new Object[] {friendId, success});
  }

  @Override
  public final void
    onLoginCanceled()
  {
    // Passes null data, which the login-canceled case never reads, so the payload is an empty
    // string.
    this.dispatch(GeneralEvent.ON_LOGIN_CANCELD, null);
  }

  @Override
  public final void
    onNewNotice()
  {
    this.dispatch(GeneralEvent.ON_NEW_NOTICE, null);
  }

  @Override
  public final void
    onGetRes(ChatMessage msg, boolean successful)
  {
    // Message first, flag second: the resource case casts data[0] to ChatMessage and data[1] to
    // Boolean.
    this.dispatch(GeneralEvent.ON_GET_RES, new Object[] {msg, successful});
  }

  @Override
  public final void
    onGetNoticeList(ArrayList notices)
  {
    // The list must hold ChatMessage items, since the notice-list case casts each element.
    this.dispatch(GeneralEvent.ON_GET_NOTICE_LIST, new Object[] {notices});
  }

  @Override
  public final void
    onGetRoomList(ArrayList rooms)
  {
    this.dispatch(GeneralEvent.ON_GET_ROOM_LIST, new Object[] {rooms});
  }

  @Override
  public final void
    onSessionError(SessionError error)
  {
    // A session error is reported as a failed login carrying the error's ordinal.
    this.dispatch(GeneralEvent.ON_LOGIN_FAILED, new Object[] {error});
  }

  @Override
  public final void
    onSessionClosed(SessionError error)
  {
    // A closed session becomes a logout; error may be null, and the logout case turns that into an
    // empty error string.
    this.dispatch(GeneralEvent.ON_LOGOUT, new Object[] {error});
  }

  @Override
  public final void
    onLoginSuccess(boolean relogin)
  {
    this.dispatch(GeneralEvent.ON_LOGIN_SUCCESS, new Object[] {relogin});
  }

  @Override
  public final void
    onAddFriend(String friendId, boolean successful)
  {
    this.dispatch(GeneralEvent.ON_ADD_FRIEND, new Object[] {friendId, successful});
  }

  @Override
  public final void
    onGetFriendList(ArrayList friends)
  {
    // The whole list is wrapped as a JSONArray, so its elements go out as org.json converts them.
    this.dispatch(GeneralEvent.ON_GET_FRIEND_LIST, new Object[] {friends});
  }

  @Override
  public final String[]
    encodeEvent(EventType event, Object[] data)
  {
    // The cast runs outside the try, so a non-general event throws to the caller instead of being
    // encoded.
    final GeneralEvent generalEvent = (GeneralEvent) event;
    JSONObject json = null;
    
    try
    {
      // Table slots left at 0 match no case and reach default, which returns null so that dispatch
      // sends nothing.
      switch (ordinalMap()[generalEvent.ordinal()])
      {
      // ON_ADD_FRIEND
      case 1:
      // ON_DELETE_FRIEND
      case 2:
        {
          // Writes a friendID and an isSuccessful field, e.g. friendID "u1" with isSuccessful
          // true.
          json = new JSONObject();
          json.put("friendID", data[0]);
          json.put("isSuccessful", data[1]);
        }
        break;
      // ON_GET_FRIEND_LIST
      case 3:
        {
          // A non-list data[0] fails the cast and is caught below.
          final JSONArray friends = new JSONArray((List) data[0]);
          json = new JSONObject().put("friendList", friends);
        }
        break;
      // ON_GET_NOTICE_LIST
      case 4:
        {
          @SuppressWarnings("unchecked")
          final Iterator<ChatMessage> notices = ((List<ChatMessage>) data[0]).iterator();
          final JSONArray noticeList = new JSONArray();
          
          while (notices.hasNext())
          {
            final ChatMessage info = notices.next();
            // Each notice is converted with messageToJson and wrapped so it nests as an object
            // inside noticeList.
            final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(info));
            noticeList.put(encoded);
          }
          
          json = new JSONObject().put("noticeList", noticeList);
        }
        break;
      // ON_GET_RES
      case 5:
        {
          final ChatMessage msg = (ChatMessage) data[0];
          final boolean successful = (Boolean) data[1];
          // buildMediaInfo supplies the base object, and isSuccessful is then added to that same
          // object.
          final JSONObject mediaInfo = MessageUtils.buildMediaInfo(msg);
          
          mediaInfo.put("isSuccessful", successful);
          json = mediaInfo;
        }
        break;
      // ON_GET_ROOM_LIST
      case 6:
        {
          @SuppressWarnings("unchecked")
          final Iterator<Account> rooms = ((List<Account>) data[0]).iterator();
          final JSONArray roomList = new JSONArray();
          
          while (rooms.hasNext())
          {
            // Room entries are read as Account and converted with roomToJson, the same way notices
            // are converted.
            final Account room = rooms.next();
            final JSONObject encoded = new JSONObject(MessageUtils.roomToJson(room));
            roomList.put(encoded);
          }
          
          json = new JSONObject().put("roomList", roomList);
        }
        break;
      // ON_LOGIN_CANCELD
      case 7:
        // No payload: json stays null and the event goes out with an empty string.
        break;
      // ON_LOGIN_FAILED
      case 8:
        {
          final SessionError error = (SessionError) data[0];
          
          json = new JSONObject();
          // The error is sent as its enum ordinal, so the receiver must use the same SessionError
          // order.
          json.put("error", error.ordinal());
        }
        break;
      // ON_LOGIN_SUCCESS
      case 9:
        {
          final boolean relogin = (Boolean) data[0];
          
          json = new JSONObject();
          json.put("isRelogin", relogin);
        }
        break;
      // ON_LOGOUT
      case 10:
        {
          json = new JSONObject();
          // A null error is sent as an empty string rather than as an ordinal.
          if (data[0] != null)
          {
            json.put("error", ((SessionError) data[0]).ordinal());
          }
          else {
            json.put("error", "");
          }
        }
        break;
      // ON_NEW_NOTICE
      case 11:
        break;
      default:
        return null;
      }
    }
    catch (Exception excp)
    {
      // Any failure, including a bad cast or a null data array on a case that reads it, still
      // sends the event name, but with an empty payload.
      excp.printStackTrace();
      json = null;
    }
    
    // Index 0 is the event name and index 1 the JSON text, the pair that dispatch requires.
    return new String[] {
      event.toString(),
      json != null ? json.toString() : ""
    };
  }
  
  /**
   * Lazily built map from ordinal to stable case code, under the class lock so that no caller sees
   * it half filled.
   */
  private static int[] ordinalCodes;
  
  private static synchronized int[]
    ordinalMap()
  {
    if (ordinalCodes == null) {
      ordinalCodes = new int[GeneralEvent.values().length];
      
      // initialize map with enum ordinals
      try {
        // Each slot gets the case number its case label expects; a constant missing at run time
        // leaves its slot 0.
        ordinalCodes[GeneralEvent.ON_ADD_FRIEND.ordinal()] = 1; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_DELETE_FRIEND.ordinal()] = 2; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_GET_FRIEND_LIST.ordinal()] = 3; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_GET_NOTICE_LIST.ordinal()] = 4; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_GET_RES.ordinal()] = 5; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_GET_ROOM_LIST.ordinal()] = 6; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_LOGIN_CANCELD.ordinal()] = 7; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_LOGIN_FAILED.ordinal()] = 8; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_LOGIN_SUCCESS.ordinal()] = 9; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_LOGOUT.ordinal()] = 10; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[GeneralEvent.ON_NEW_NOTICE.ordinal()] = 11; } catch (NoSuchFieldError e) {}
    }
    
    return ordinalCodes;
  }
}
