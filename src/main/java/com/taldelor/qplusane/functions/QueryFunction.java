package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.VoiceEffect;

/**
 * AIR native function that starts a voice to the user args[0], with args[1] picking a VoiceEffect by
 * ordinal, and hands back whether recording started.
 */
public final class QueryFunction
implements FREFunction
{
  @Override
  public final FREObject
    call(FREContext ctx, FREObject[] args)
  {
    FREObject ret = null;
    
    try
    {
      final String userId = args[0].getAsString();
      final int effectOrdinal = args[1].getAsInt();
      // The int is used directly as an enum ordinal, so an out-of-range value throws and the call
      // returns null.
      final VoiceEffect effect = VoiceEffect.values()[effectOrdinal];
      final boolean reply = ChatImageManager.getInstance().startSingleVoice(userId, effect);
      ret = FREObject.newObject(reply);
    }
    catch (Exception excp)
    {
      // Any failure, including missing arguments, is only logged, and the caller receives null.
      excp.printStackTrace();
    }
    
    return ret;
  }
}
