/*
 * Adds a local file, a remote URL and an in-memory byte array to the base message; the three are
 * set independently and each may be null.
 */
package com.chat.sdk.core.model.im.message;

import java.io.File;

/**
 * 媒体消息
 */
public final class MediaMessage extends ChatMessage {

	private File file;
	private String url;
	private byte[] data;

	public final String getUrl() {
		return url;
	}

	public final void setFile(File file) {
		this.file = file;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final File getFile() {
		return file;
	}

	public final byte[] getData() {
		return data;
	}
}
