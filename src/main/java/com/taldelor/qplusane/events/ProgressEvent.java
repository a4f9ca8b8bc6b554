/*
 * Single progress event; toString gives QPlusEventProgress::onProgressUpdate as the status code.
 */
package com.taldelor.qplusane.events;

public enum ProgressEvent
implements EventType
{
  ON_PROGRESS_UPDATE(0, "onProgressUpdate");
  
  private String eventName;
  
  private ProgressEvent(int code, String name)
  {
    this.eventName = name;
  }
  
  @Override
  public final String
    toString()
  {
    return "QPlusEventProgress::" + this.eventName;
  }
}
