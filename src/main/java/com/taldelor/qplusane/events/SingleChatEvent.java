/*
 * One-to-one chat message and voice events. toString yields names like
 * QPlusEventSingleChat::onReceiveMessage, which differ from RoomEvent's only by prefix.
 */
package com.taldelor.qplusane.events;

public enum SingleChatEvent
implements EventType
{
  ON_RECEIVE_MESSAGE("onReceiveMessage"),
  ON_SEND_MESSAGE("onSendMessage"),
  ON_START_VOICE("onStartVoice"),
  ON_RECORDING("onRecording"),
  ON_RECORD_ERROR("onRecordError"),
  ON_STOP_VOICE("onStopVoice");
  
  private String eventName;
  
  private SingleChatEvent(String name)
  {
    this.eventName = name;
  }
  
  @Override
  public final String
    toString()
  {
    return "QPlusEventSingleChat::" + this.eventName;
  }
}
