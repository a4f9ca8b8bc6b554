package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.VoiceEffect;

/**
 * AIR native function that sends args[0] as a string, with args[1] picking a VoiceEffect by
 * ordinal, and hands the reply string back to ActionScript.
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
      final String content = args[0].getAsString();
      final int lang = args[1].getAsInt();
      // The int is used directly as an enum ordinal, so an out-of-range value throws and the call
      // returns null.
      final VoiceEffect option = VoiceEffect.values()[lang];
      final boolean reply = ChatImageManager.getInstance().sendSingleMessage(content, option);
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
