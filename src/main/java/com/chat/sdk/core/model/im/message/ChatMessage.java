/*
 * Base message record used by the media and voice subclasses. It holds the type, sender and
 * receiver ids, raw content bytes, date, extra info, and the room and sent flags. Each instance
 * gets a random UUID string as its id when it is built, and no setter here changes it. All
 * accessors are final, so subclasses can only add fields.
 */
package com.chat.sdk.core.model.im.message;

import java.util.UUID;

/**
 * 消息基类
 */
public class ChatMessage {
	/** 消息类型 */
	private MessageType type;
	/** 消息主体ID */
	private String id;
	/** 附加信息 */
	private String extraInfo;
	/** 是否已发送 */
	private boolean sent = false;
	/** 是否为聊天室消息 */
	private boolean roomMessage;
	/** 消息内容 */
	private byte[] content;
	/** 接收方ID */
	private String receiverId;
	/** 消息时间 */
	private long date;
	/** 发送方用户ID */
	private String sendUserId;

	/**
	 * No setter here sets the id, so a message rebuilt through these setters gets a new random id,
	 * not the one it had before.
	 */
	public ChatMessage() {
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

	public final void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public final void setRoomMessage(boolean roomMessage) {
		this.roomMessage = roomMessage;
	}

	/**
	 * The array is stored as given, so later changes by the caller show up in getContent.
	 */
	public final void setContent(byte[] content) {
		this.content = content;
	}

	public final void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public final MessageType getType() {
		return type;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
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

	public final String getReceiverId() {
		return receiverId;
	}

	public final String getSendUserId() {
		return sendUserId;
	}

	public final String getId() {
		return id;
	}

	public final boolean isRoomMessage() {
		return roomMessage;
	}

	public final String getExtraInfo() {
		return extraInfo;
	}

	@Override
	public final String toString() {
		// Only type, date and sender id are printed; receiver id and content bytes are left out of the
		// output.
		return "Message [type=" + type + ", date=" + date + ", sendUserID="
				+ sendUserId + "]";
	}

}
