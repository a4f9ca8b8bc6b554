package com.chat.sdk.core.types;

/** 消息内容类型枚举 */
public enum MessageKind {
	/**
	 * Keep the declaration order stable if ordinals are sent over the wire.
	 */
	EMT_TEXT,

	/** 资源地址 */
	EMT_RESURL,

	/** 图片 */
	EMT_PIC,

	EMT_PICEX,

	/** 音频文件 */
	EMT_VOICEFILE,

	/** 系统推送信息 */
	EMT_NOTIFY,

	EMT_VOICEFILE_EX;
}
