package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;

final class EffectBinding {
	/**
	 * 要下载的消息
	 */
	ChatMessage message;

	/**
	 * 监听器
	 */
	LevelListener listener;

	
	/**
	 * 
	 * @param downloadHandler 下载Handler 
	 * @param message 要下载的消息
	 * @param listener 回调监听器
	 */
	public EffectBinding(AudioStream downloadHandler, ChatMessage message, LevelListener listener) {
		// Only the message and the listener are kept; the downloadHandler argument is not stored.
		this.message = message;		
		this.listener = listener;
	}

}
