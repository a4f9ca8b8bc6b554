package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;

/**
 * Receives the download progress of a message, from 0 to 1.
 */
public interface LevelListener {
	/**
	 * 下载进度回调
	 * @param message
	 * @param progress
	 */
	public void onProgress(ChatMessage message, float progress);	
}
