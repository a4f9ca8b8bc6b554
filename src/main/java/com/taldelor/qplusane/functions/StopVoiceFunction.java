/*
 * AIR function that releases the message sender's recorder and returns null; with no try block,
 * any exception propagates to the runtime.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.chat.session.MessageSender;

public final class StopVoiceFunction
implements FREFunction
{
  @Override
  public final FREObject
    call(FREContext ctx, FREObject[] args)
  {
    ChatImageManager.getInstance();
    MessageSender.releaseRecorder();
    
    return null;
  }
}
