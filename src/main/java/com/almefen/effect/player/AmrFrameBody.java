package com.almefen.effect.player;

import com.zenlatix.codec.AmrInputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body with the whole AMR frames of a file from byte pos on, at most count bytes
 * (count -1: all frames written so far).
 */
public final class AmrFrameBody extends AbstractContentBody {
	private final AmrInputStream stream;
	private final String filename;
	private final long pos;
	private final long count;
	private byte[] data;
	private int sent;
	private boolean ended;

	public AmrFrameBody(AmrInputStream stream, String filename, long pos, long count) {
		super(ContentType.APPLICATION_OCTET_STREAM);
		this.stream = stream;
		this.filename = filename;
		this.pos = pos;
		this.count = count;
	}

	// 读取要发送的整帧, 遇到文件结束标记时 ended 为 true
	private byte[] load() throws IOException {
		if (data == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] frames = new byte[1024];
			stream.seek(pos);
			int idle = 0;
			// result[0] of -1 marks the end of the file. Two reads in a row that yield no bytes
			// also end the loop.
			while (idle < 2) {
				int room = frames.length;
				if (count != -1) {
					// Room left under the byte limit: with count 2500 and 2048 bytes read, room is
					// 452.
					room = (int) Math.min(room, count - out.size());
				}
				int[] result = stream.readFrames(frames, room);
				if (result[0] == -1) {
					ended = true;
					break;
				}
				if (result[1] <= 0) {
					idle++;
					continue;
				}
				idle = 0;
				out.write(frames, 0, result[1]);
			}
			stream.close();
			data = out.toByteArray();
		}
		return data;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		byte[] bytes = load();
		out.write(bytes);
		// Set only after the whole write returns, so a failed write leaves the earlier count.
		sent = bytes.length;
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getContentLength() {
		try {
			return load().length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** 已发送的字节数 */
	public int getSentBytes() {
		return sent;
	}

	/** 读到文件结束标记时为 -1, 否则为已发送的字节数 */
	public int getSentBytesOrEnd() {
		return ended ? -1 : sent;
	}
}
