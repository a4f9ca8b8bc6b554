/*
 * Player callbacks are forwarded as playback events through dispatch, and encodeEvent builds the
 * name and the JSON payload. Only position updates carry data; the other events go out with an
 * empty object. Case numbers come from ordinalMap, a static table filled on first use.
 */
package com.taldelor.qplusane.events;

import com.almefen.effect.player.PlayerListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackEventListener
extends BaseEventDispatcher
implements PlayerListener
{
  @Override
  public final String[]
    encodeEvent(EventType event, Object[] data)
  {
    JSONObject json = null;
    
    try
    {
      // The cast and the lookup sit inside the try, but only JSONException is caught, so a wrong
      // event type or null data throws to the caller.
      switch (ordinalMap()[((PlaybackEvent) event).ordinal()])
      {
      // ON_ERROR
      case 4:
      // ON_PLAY_STOP
      case 3:
      // ON_PLAY_START
      case 1:
        break;
      // ON_PLAYING
      case 2:
        {
          json = new JSONObject();
          // position is a boxed Float, e.g. 0.5 encodes as {"position":0.5}.
          json.put("position", data[0]);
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
    
    // Unlike the other listeners, this one sends an absent payload as "{}" rather than as an empty
    // string.
    return new String[] {
      event.toString(),
      json != null ? json.toString() : "{}"
    };
  }
  
  @Override
  public final void
    onComplete()
  {
    // Playback completion is reported as a play stop.
    this.dispatch(PlaybackEvent.ON_PLAY_STOP, null);
  }
  
  @Override
  public final void
    onError()
  {
    this.dispatch(PlaybackEvent.ON_ERROR, null);
  }
  
  @Override
  public final void
    onPosition(float position)
  {
    this.dispatch(PlaybackEvent.ON_PLAYING, new Object[] { position });
  }
  
  @Override
  public final void
    onStart()
  {
    this.dispatch(PlaybackEvent.ON_PLAY_START, null);
  }
  
  private static int[] ordinalCodes;
  
  private static int[]
    ordinalMap()
  {
    if (ordinalCodes == null) {
      ordinalCodes = new int[PlaybackEvent.values().length];
      
      // initialize map with enum ordinals
      try {
        ordinalCodes[PlaybackEvent.ON_ERROR.ordinal()] = 4; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[PlaybackEvent.ON_PLAYING.ordinal()] = 2; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[PlaybackEvent.ON_PLAY_START.ordinal()] = 1; } catch (NoSuchFieldError e) {}
      try {
        ordinalCodes[PlaybackEvent.ON_PLAY_STOP.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
    
    return ordinalCodes;
  }
}
