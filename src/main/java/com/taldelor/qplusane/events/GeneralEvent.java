/*
 * Login, friend, notice, room-list and resource events. toString prefixes the event name, so
 * ON_ADD_FRIEND yields QPlusEventGeneral::onAddFriend, which dispatch sends as the status event
 * code.
 */
package com.taldelor.qplusane.events;

public enum GeneralEvent
implements EventType
{
  ON_ADD_FRIEND("onAddFriend"),
  ON_DELETE_FRIEND("onDeleteFriend"),
  ON_GET_FRIEND_LIST("onGetFriendList"),
  ON_GET_NOTICE_LIST("onGetNoticeList"),
  ON_GET_RES("onGetRes"),
  ON_GET_ROOM_LIST("onGetRoomList"),
  ON_LOGIN_CANCELD("onLoginCanceled"),
  ON_LOGIN_FAILED("onLoginFailed"),
  ON_LOGIN_SUCCESS("onLoginSuccess"),
  ON_LOGOUT("onLogout"),
  ON_NEW_NOTICE("onNewNotice");
  
  private String eventName;
  
  private GeneralEvent(String name)
  {
    this.eventName = name;
  }
  
  @Override
  public final String
    toString()
  {
    return "QPlusEventGeneral::" + this.eventName;
  }
}
