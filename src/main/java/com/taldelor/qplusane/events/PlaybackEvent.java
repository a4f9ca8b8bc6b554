/*
 * Player lifecycle events. toString yields names such as QPlusEventPlayback::onPlaying, the status
 * code sent to the runtime.
 */
package com.taldelor.qplusane.events;

public enum PlaybackEvent
implements EventType
{
  ON_PLAY_START("onPlayStart"),
  ON_PLAYING("onPlaying"),
  ON_PLAY_STOP("onPlayStop"),
  ON_ERROR("onError");
  
  private String eventName;
  
  private PlaybackEvent(String name)
  {
    this.eventName = name;
  }
  
  @Override
  public final String
    toString()
  {
    return "QPlusEventPlayback::" + this.eventName;
  }
}
