/*
 * Extends the base message with a voice clip's file, URL, duration and an integer playback status
 * that starts at 0. The class gives no meaning to status values and stores each field without
 * checks.
 */
package com.chat.sdk.core.model.im.message;

import java.io.File;

/**
 * 语音消息
 */
public final class VoiceMessage extends ChatMessage {
	/** 语音文件 */
	private File file;
	/** 语音地址 */
	private String url;
	/** 语音时长 */
	private long duration;
	/** 语音播放状态 */
	private int status = 0;

	public final File getFile() {
		return file;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setFile(File file) {
		this.file = file;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final long getDuration() {
		return duration;
	}

	public final int getStatus() {
		return status;
	}
}
