/*
 * Plays the voice file at the path in the first argument through the shared audio player and
 * returns true once play has been called.
 */
package com.taldelor.qplusane.functions;

import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.almefen.effect.ChatImageManager;
import com.almefen.effect.player.AudioPlayer;

import java.io.File;

/**
 * 	播放语音
 *
 */
public final class StartPlayVoiceFunction implements FREFunction {
	/**
	 * 参数格式为  "语音文件地址"
	 */
	@Override
	public final FREObject call(FREContext context, FREObject[] args) 
	{
		
		FREObject result = null;
		try
		{
		String fileName = args[0].getAsString();
		boolean result0 = false;
		File f = new File(fileName);
		ChatImageManager.getInstance();
		if (!TextUtils.isEmpty(f.getAbsolutePath())) {
			 // Any current playback is stopped before the new file starts.
			 AudioPlayer.getInstance().stop();
			 AudioPlayer.getInstance().play(f.getAbsolutePath(), false);
			 result0 = true;
		}
		result = FREObject.newObject(result0);
		}
		catch ( Exception e )
		{
			// Any exception, such as a missing argument, makes the call return null rather than
			// false.
			e.printStackTrace();
		}
		
		return result;
	}

}
