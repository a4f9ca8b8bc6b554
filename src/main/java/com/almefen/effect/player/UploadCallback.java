package com.almefen.effect.player;

import com.chat.sdk.core.model.im.message.VoiceMessage;

/**
 * Reports whether the upload succeeded, together with its message.
 */
public interface UploadCallback {
	/**
	 * 回调回来的处理
	 * @param ok
	 * @param message
	 */
	public void onResult(boolean ok,VoiceMessage message);
}
