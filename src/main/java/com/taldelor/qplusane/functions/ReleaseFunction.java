/*
 * AIR function that stops the shared audio player. Exceptions are printed, and null is returned to
 * the runtime.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.player.AudioPlayer;

public final class ReleaseFunction
implements FREFunction
{
  @Override
  public final FREObject
    call(FREContext ctx, FREObject[] args)
  {
    try
    {
      ChatImageManager.getInstance();
      AudioPlayer.getInstance().stop();
    }
    catch (Exception excp)
    {
      excp.printStackTrace();
    }
    
    return null;
  }
}
