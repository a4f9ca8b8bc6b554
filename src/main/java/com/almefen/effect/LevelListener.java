package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;

/**
 * Receives the effect together with a level value during recording or playback.
 */
public interface LevelListener {
	/**
	 * 录放回调
	 * @param e
	 * @param level
	 */
	public void onProgress(ChatMessage e, float level);	
}
