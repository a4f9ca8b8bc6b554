/*
 * Chat callbacks are forwarded as single-chat events. Each callback packs its arguments into an
 * Object array and calls dispatch, and encodeEvent turns that array into an event name and a JSON
 * payload. The cases match RoomEventListener's message and voice cases in fields and indexes,
 * without room entry or logging. Case numbers come from ordinalMap's static table, which is filled
 * on the first call.
 */
package com.taldelor.qplusane.events;

import com.taldelor.qplusane.media.MessageUtils;
import com.chat.session.ChatListener;
import com.chat.session.RecordError;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class SingleChatEventListener
extends BaseEventDispatcher
implements ChatListener
{
  @Override
  public final String[]
    encodeEvent(EventType event, Object[] data)
  {
    JSONObject json = null;
    
    try
    {
      // Only JSONException is caught, so a non-chat event, null data or a failed cast throws to
      // dispatch's caller.
      switch (ordinalMap()[((SingleChatEvent) event).ordinal()])
      {
      // ON_RECEIVE_MESSAGE
      case 1:
        {
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          // The received message nests as an object under the message key.
          json = new JSONObject().put("message", encoded);
        }
        break;
      // ON_RECORDING
      case 4:
        {
          // The VoiceMessage from the voice callbacks must pass this ChatMessage cast.
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject encoded = new JSONObject(MessageUtils.messageToJson(msg));
          
          json = new JSONObject();
          json.put("voiceMessage", encoded);
          // dataSize and duration come from indexes 1 and 2, boxed as Integer and Long.
          json.put("dataSize", data[1]);
          json.put("duration", data[2]);
        }
        break;
      // ON_RECORD_ERROR
      case 5:
        {
          final RecordError error = (RecordError) data[0];
          // Sent as the RecordError ordinal, so both sides must agree on that enum's order.
          json = new JSONObject().put("error", error.ordinal());
        }
        break;
      // ON_SEND_MESSAGE
      case 2:
        {
          // Index 1 holds the message because onMessageSent packs the success flag first.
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
        // A slot left at 0 returns null here, so dispatch sends nothing.
        return null;
      }
    }
    catch (JSONException excp)
    {
      excp.printStackTrace();
      // A JSON failure still sends the event name, with an empty payload.
      json = null;
    }
    
    return new String[] {
      event.toString(),
      json != null ? json.toString() : ""
    };
  }
  
  @Override
  public final void
    onMessageReceived(ChatMessage msg)
  {
    this.dispatch(SingleChatEvent.ON_RECEIVE_MESSAGE, new Object[] { msg });
  }
  
  @Override
  public final void
    onVoiceError(RecordError error)
  {
    this.dispatch(SingleChatEvent.ON_RECORD_ERROR, new Object[] { error });
  }
  
  @Override
  public final void
    onVoiceProgress(VoiceMessage voice, int dataSize, long duration)
  {
    // The order voice, size, duration must match the recording case's indexes.
    this.dispatch(SingleChatEvent.ON_RECORDING, new Object[] { voice, dataSize, duration });
  }
  
  @Override
  public final void
    onMessageSent(boolean success, ChatMessage msg)
  {
    this.dispatch(SingleChatEvent.ON_SEND_MESSAGE, new Object[] { success, msg });
  }
  
  @Override
  public final void
    onVoiceStarted(VoiceMessage voice)
  {
    this.dispatch(SingleChatEvent.ON_START_VOICE, new Object[] { voice });
  }
  
  @Override
  public final void
    onVoiceStopped(VoiceMessage voice)
  {
    this.dispatch(SingleChatEvent.ON_STOP_VOICE, new Object[] { voice });
  }
  
  private static int[] ordinalCodes;
  
  private static int[]
    ordinalMap()
  {
    // Filled once on the first call; each slot maps a constant's ordinal to its case label.
    if (ordinalCodes == null) {
      ordinalCodes = new int[SingleChatEvent.values().length];
      
      // initialize map with enum ordinals
      try {
        // A constant missing at run time leaves its slot 0, which hits the default case.
        ordinalCodes[SingleChatEvent.ON_RECEIVE_MESSAGE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[SingleChatEvent.ON_RECORDING.ordinal()] = 4; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[SingleChatEvent.ON_RECORD_ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[SingleChatEvent.ON_SEND_MESSAGE.ordinal()] = 2; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[SingleChatEvent.ON_START_VOICE.ordinal()] = 3; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[SingleChatEvent.ON_STOP_VOICE.ordinal()] = 6; } catch (NoSuchFieldError e) {}
    }
    
    return ordinalCodes;
  }
}
