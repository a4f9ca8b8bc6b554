/*
 * Pairs a voice message with the callback that is told the upload result; the queue argument is
 * not stored.
 */
package com.almefen.effect.player;

import com.chat.sdk.core.model.im.message.VoiceMessage;

final class UploadTask {

	/**
	 * 上传记录
	 */
	VoiceMessage message;

	/**
	 * 发送回调
	 */
	UploadCallback callback;

	/**
	 * 服务构造函数
	 */
	public UploadTask(UploadQueue queue, VoiceMessage message, UploadCallback cb) {
		this.message = message;
		this.callback = cb;
	}

}
