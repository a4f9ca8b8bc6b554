package com.almefen.effect;

import com.chat.sdk.core.model.im.message.ChatMessage;

final class EffectBinding {
	/**
	 * 特效
	 */
	ChatMessage effect;

	/**
	 * 监听器
	 */
	LevelListener listener;

	
	/**
	 * 
	 * @param stream 音频录放流 
	 * @param effect 特效
	 * @param listener 回调监听器
	 */
	public EffectBinding(AudioStream stream, ChatMessage effect, LevelListener listener) {
		// Only the effect and the listener are kept; the stream argument is not stored.
		this.effect = effect;		
		this.listener = listener;
	}

}
