package com.chat.sdk.core.types;

/** 消息元素类型枚举 */
public enum ElementType {

	/**
	 * Values are used by ordinal order elsewhere possibly; append new kinds at the end rather than
	 * reordering.
	 */
	ELT_DEVICE,

	/** 平台用户id */
	ELT_USERID,
	/** 手机号 */
	ELT_PHONE,

	/** 用户名 */
	ELT_USERNAME,

	/** 邮箱 */
	ELT_MAIL,
	/** 腾讯 */
	ELT_QQ,
	/** 新浪 */
	ELT_SINA;

}
