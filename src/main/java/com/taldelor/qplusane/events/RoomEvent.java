/*
 * Room and voice events. toString prefixes QPlusEventRoom::, so ON_ENTER_ROOM yields
 * QPlusEventRoom::onEnterRoom. The first six names repeat SingleChatEvent's, and only the prefix
 * tells them apart.
 */
package com.taldelor.qplusane.events;

public enum RoomEvent
implements EventType
{
  ON_RECEIVE_MESSAGE("onReceiveMessage"),
  ON_SEND_MESSAGE("onSendMessage"),
  ON_START_VOICE("onStartVoice"),
  ON_RECORDING("onRecording"),
  ON_RECORD_ERROR("onRecordError"),
  ON_STOP_VOICE("onStopVoice"),
  ON_ENTER_ROOM("onEnterRoom"),
  ON_LEAVE_ROOM("onLeaveRoom");
  
  private String eventName;
  
  private RoomEvent(String name)
  {
    this.eventName = name;
  }
  
  @Override
  public final String
    toString()
  {
    return "QPlusEventRoom::" + this.eventName;
  }
}
