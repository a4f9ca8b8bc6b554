package com.chat.sdk.core.model.im.message;

import java.util.UUID;

/**
 * 消息基类
 */
public class Message2 {
	/** 消息类型 */
	private MessageType type;
	/** 消息主体ID */
	private String id;
	/** 昵称 */
	private String nickname;
	/** 是否已发送 */
	private boolean sent = false;
	/** 是否已送达 */
	private boolean delivered;
	/** 消息内容 */
	private byte[] content;
	/** 消息体 */
	private String text;
	/** 消息时间 */
	private long date;
	/** 发送方用户ID */
	private String sendUserId;

	/**
	 * Every message gets a fresh random UUID string as its id at construction, so two instances
	 * never share an id unless one is copied by hand.
	 */
	public Message2() {
		// 产生随机的GUID
		this.id = UUID.randomUUID().toString();
	}

	public final void setDate(long date) {
		this.date = date;
	}

	public final void setType(MessageType type) {
		this.type = type;
	}

	public final void setSent(boolean sent) {
		this.sent = sent;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public final void setContent(byte[] content) {
		this.content = content;
	}

	public final void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public final MessageType getType() {
		return type;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final byte[] getContent() {
		return content;
	}

	public final long getDate() {
		return date;
	}

	public final boolean isSent() {
		return sent;
	}

	public final String getText() {
		return text;
	}

	public final String getSendUserId() {
		return sendUserId;
	}

	public final String getId() {
		return id;
	}

	public final boolean isDelivered() {
		return delivered;
	}

	public final String getNickname() {
		return nickname;
	}

	@Override
	public final String toString() {
		// Only type, date and sender id are printed; text and content bytes are left out of the
		// output.
		return "Message [type=" + type + ", date=" + date + ", sendUserID="
				+ sendUserId + "]";
	}

}
