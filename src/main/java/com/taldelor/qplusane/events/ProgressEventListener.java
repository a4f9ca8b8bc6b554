/*
 * Media progress callbacks are forwarded through dispatch as progress events, and encodeEvent adds
 * the percent to buildMediaInfo's description of the message. The one case number comes from
 * ordinalMap's static table, which is filled on the first call.
 */
package com.taldelor.qplusane.events;

import com.taldelor.qplusane.media.MessageUtils;
import com.almefen.effect.LevelListener;
import com.chat.sdk.core.model.im.message.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProgressEventListener
extends BaseEventDispatcher
implements LevelListener
{
  @Override
  public final String[]
    encodeEvent(EventType event, Object[] data)
  {
    JSONObject json = null;
    
    try
    {
      switch (ordinalMap()[((ProgressEvent) event).ordinal()])
      {
      // ON_PROGRESS_UPDATE
      case 1:
        {
          // data[0] must be the message and data[1] the percent, the order in which onProgress
          // packs them.
          final ChatMessage msg = (ChatMessage) data[0];
          final JSONObject mediaInfo = MessageUtils.buildMediaInfo(msg);
          
          mediaInfo.put("percent", data[1]);
          // json is set only after put succeeds, so a JSONException leaves it null and the payload
          // empty.
          json = mediaInfo;
        }
        break;
      default:
        return null;
      }
    }
    catch (JSONException excp)
    {
      excp.printStackTrace();
    }
    
    return new String[] {
      event.toString(),
      json != null ? json.toString() : ""
    };
  }
  
  @Override
  public final void
    onProgress(ChatMessage msg, float percent)
  {
    // percent is boxed to Float, e.g. 0.25 goes out as percent 0.25.
    this.dispatch(ProgressEvent.ON_PROGRESS_UPDATE, new Object[] { msg, percent });
  }
  
  private static int[] ordinalCodes;
  
  private static int[]
    ordinalMap()
  {
    if (ordinalCodes == null) {
      ordinalCodes = new int[ProgressEvent.values().length];
      
      // initialize map with enum ordinals
      try {
        ordinalCodes[ProgressEvent.ON_PROGRESS_UPDATE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
    }
    
    return ordinalCodes;
  }
}
