/*
 * Voice and room callbacks are forwarded as room events. Each callback packs its arguments into an
 * Object array and calls dispatch, and encodeEvent turns that array into an event name and a JSON
 * payload, logging the pair before it returns it. Message arguments are converted with
 * messageToJson and nested as objects. Case numbers come from ordinalMap, a static table filled on
 * first use, and each case reads the array indexes its callback fills.
 */
package com.taldelor.qplusane.events;

import android.util.Log;

import com.taldelor.qplusane.media.MessageUtils;
import com.chat.session.RecordError;
import com.chat.session.VoiceListener;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomEventListener
extends BaseEventDispatcher
implements VoiceListener
{
  @Override
  public final String[]
    encodeEvent(EventType event, Object[] data)
  {
    JSONObject json = null;
    
    try
    {
      // Only JSONException is caught, so a wrong event type, null data or a failed cast throws to
      // dispatch's caller.
      switch (ordinalMap()[((RoomEvent) event).ordinal()])
      {
      // ON_ENTER_ROOM
      case 7:
        {
          // roomID is a boxed long, e.g. room 42 entered successfully gives isSuccessful true and
          // roomID 42.
          json = new JSONObject();
          json.put("isSuccessful", data[0]);
          json.put("roomID", data[1]);
        }
        break;
      // ON_LEAVE_ROOM
      case 8:
        {
          // The fields are the same as for entering, so the receiver tells the two events apart
          // only by event name.
          json = new JSONObject();
          json.put("isSuccessful", data[0]);
          json.put("roomID", data[1]);
        }
        break;
      // ON_RECEIVE_MESSAGE
      case 1:
        {
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          json = new JSONObject().put("message", encoded);
        }
        break;
      // ON_RECORDING
      case 4:
        {
          // Voice callbacks pass a VoiceMessage, which this cast to ChatMessage must accept.
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          
          json = new JSONObject();
          json.put("voiceMessage", encoded);
          // dataSize is a boxed int and duration a boxed long, read from indexes 1 and 2.
          json.put("dataSize", data[1]);
          json.put("duration", data[2]);
        }
        break;
      // ON_RECORD_ERROR
      case 5:
        {
          final RecordError error = (RecordError) data[0];
          // The error goes out as its RecordError ordinal.
          json = new JSONObject().put("error", error.ordinal());
        }
        break;
      // ON_SEND_MESSAGE
      case 2:
        {
          // The message is at index 1 here because onMessageSent packs the flag first.
          final ChatMessage msg = (ChatMessage) data[1];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          
          json = new JSONObject();
          json.put("isSuccessful", data[0]);
          json.put("message", encoded);
        }
        break;
      // ON_START_VOICE
      case 3:
        {
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          
          json = new JSONObject();
          json.put("voiceMessage", encoded);
        }
        break;
      // ON_STOP_VOICE
      case 6:
        {
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          
          json = new JSONObject();
          json.put("voiceMessage", encoded);
        }
        break;
      default:
        return null;
      }
    }
    catch (JSONException excp)
    {
      excp.printStackTrace();
      json = null;
    }
    
    final String[] eventCode = new String[] {
      event.toString(),
      json != null ? json.toString() : ""
    };
    
    // Only handled events are logged, because the default case returns before this line.
    Log.d("API", "generateEventNameAndCode: " + eventCode[0] + " " + eventCode[1]);
    return eventCode;
  }
  
  @Override
  public final void
    onMessageReceived(ChatMessage msg)
  {
    this.dispatch(RoomEvent.ON_RECEIVE_MESSAGE, new Object[] { msg });
  }
  
  @Override
  public final void
    onEnterRoom(boolean successful, long roomId)
  {
    Log.d("API", "on enter room: " + roomId + " result: " + successful);
    // Data order is flag, then roomId.
    this.dispatch(RoomEvent.ON_ENTER_ROOM, new Object[] { successful, roomId });
  }
  
  @Override
  public final void
    onLeaveRoom(boolean successful, long roomId)
  {
    // The same flag-then-roomId order.
    this.dispatch(RoomEvent.ON_LEAVE_ROOM, new Object[] { successful, roomId });
  }
  
  @Override
  public final void
    onVoiceError(RecordError error)
  {
    // One-element array; the record-error case reads only data[0].
    this.dispatch(RoomEvent.ON_RECORD_ERROR, new Object[] { error });
  }
  
  @Override
  public final void
    onVoiceProgress(VoiceMessage voice, int dataSize, long duration)
  {
    // The order voice, size, duration matches the indexes the recording case reads.
    this.dispatch(RoomEvent.ON_RECORDING, new Object[] { voice, dataSize, duration });
  }
  
  @Override
  public final void
    onMessageSent(boolean success, ChatMessage msg)
  {
    // Flag first, message second, unlike the other message callbacks.
    this.dispatch(RoomEvent.ON_SEND_MESSAGE, new Object[] { success, msg });
  }
  
  @Override
  public final void
    onVoiceStarted(VoiceMessage voice)
  {
    this.dispatch(RoomEvent.ON_START_VOICE, new Object[] { voice });
  }
  
  @Override
  public final void
    onVoiceStopped(VoiceMessage voice)
  {
    this.dispatch(RoomEvent.ON_STOP_VOICE, new Object[] { voice });
  }
  
  private static int[] ordinalCodes;
  
  private static int[]
    ordinalMap()
  {
    // Built once on the first call; later calls reuse the same array.
    if (ordinalCodes == null) {
      ordinalCodes = new int[RoomEvent.values().length];
      
      // initialize map with enum ordinals
      try {
        // Case numbers here follow no ordinal order, so changing one means changing the matching
        // case label too.
        ordinalCodes[RoomEvent.ON_ENTER_ROOM.ordinal()] = 7; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_LEAVE_ROOM.ordinal()] = 8; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_RECEIVE_MESSAGE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_RECORDING.ordinal()] = 4; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_RECORD_ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_SEND_MESSAGE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_START_VOICE.ordinal()] = 3; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[RoomEvent.ON_STOP_VOICE.ordinal()] = 6; } catch (NoSuchFieldError e) {}
    }
    
    return ordinalCodes;
  }
}
