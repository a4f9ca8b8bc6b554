package com.im.sdk.core.constant;

/** 通知类型, CountPacket 的计数为其序号 */
public enum NoticeType {
	/** 企业公告 */
	ENT_NOTICE
}
