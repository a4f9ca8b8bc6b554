/*
 * Starts room voice through startRoomVoice, using the room id in the first argument, the effect
 * chosen by the ordinal in the second and the extra text in the third, and returns its result
 * wrapped for the runtime.
 */
package com.taldelor.qplusane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.VoiceEffect;

/**
 * 	发送语音到聊天室
 *
 */
public final class StartVoiceToRoomFunction implements FREFunction {

	/**
	 * 参数格式为  "roomID,效果,附加信息"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) 
	{	
		FREObject result = null;
		
		try
		{
		    int roomId = args[0].getAsInt();
		    int effectOrdinal = args[1].getAsInt();
			String extraInfo = args[2].getAsString();

			// The ordinal is a zero-based index into VoiceEffect's declaration order: 0 picks the
			// first constant, while a negative or too-large index throws and the call returns
			// null.
			VoiceEffect effect = VoiceEffect.values()[effectOrdinal];
			// Returns the result of startRoomVoice for this room, effect and extra info.
			result = FREObject.newObject( ChatImageManager.getInstance().startRoomVoice(roomId, effect, extraInfo) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return result;
	}

}
