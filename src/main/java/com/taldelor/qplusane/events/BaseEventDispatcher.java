/*
 * Base for listeners that encode callback arguments and forward them as runtime status events.
 */
package com.taldelor.qplusane.events;

import com.taldelor.qplusane.QPlusAPIExtension;

public abstract class BaseEventDispatcher
{
  public abstract String[]
    encodeEvent(EventType event, Object[] args);
  
  public final void
    dispatch(EventType event, Object[] args)
  {
    final String[] data = this.encodeEvent(event, args);
    // A null result, as from an encoder's default case, drops the event.
    if (data != null && data.length == 2)
    {
      QPlusAPIExtension.extContext.dispatchStatusEventAsync(data[0], data[1]);
    }
  }
}
