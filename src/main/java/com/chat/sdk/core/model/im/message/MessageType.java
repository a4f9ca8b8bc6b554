package com.chat.sdk.core.model.im.message;

/** 消息类型 */
public enum MessageType {

	/** 文本消息 */
	TEXT,
	/** 语音消息 */
	VOICE,
	/** 小图 */
	SMALL_IMAGE,
	/** 大图 */
	BIG_IMAGE,
	/** 语音文件 */
	VOICE_FILE;
}
