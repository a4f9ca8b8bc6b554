/*
 * Downloads a framed audio stream to filePath. consumeEntity reads one header byte, looks up the
 * payload length in FRAME_SIZES, and copies the header and payload. It repeats until the stream
 * ends, reporting progress along the way, then calls onDownloaded with the file and a duration
 * based on the frame count. onFailure resends the request once.
 */
package com.app.network.request;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import com.app.lib.core.net.http.ResultCallback;
import com.taldelor.qplusane.media.MessageUtils;

public class GetFileRequest extends AuthRequest implements ResultCallback {

	// frame payload sizes indexed by bits 3-6 of each frame header byte
	private static int[] FRAME_SIZES = new int[] { 12, 13, 15, 17, 19, 20, 26,
			31, 5, 6, 5, 5, 0, 0, 0, 0 };
	private String filePath;
	private int retry = 1;

	public GetFileRequest(String uid, String ukey, String path) {
		super("GetFile", uid, ukey);
		this.filePath = path;
	}

	public final void setFileId(String fileId) {
		addParam("FileID", fileId);
	}

	@Override
	public final boolean consumeEntity(HttpEntity httpEntity) {
		InputStream input = null;
		BufferedInputStream bInput = null;
		FileOutputStream output = null;

		try {
			input = httpEntity.getContent();
			bInput = new BufferedInputStream(input, 4096);
			File dest = new File(filePath);
			if (!dest.exists()) {
				dest.createNewFile();
			}
			output = new FileOutputStream(dest);
			DataInputStream data = new DataInputStream(bInput);
			// This buffer is larger than the biggest table entry, 31, so every frame payload fits.
			byte[] buffer = new byte[2046];
			int mark = 0;
			int frames = 0;
			float current = 0;
			float fileSize = (float) httpEntity.getContentLength();
			while (true) {
				int read = data.read();
				if (read == -1)
					break;
				output.write(read);
				// For example, header byte 0x3C gives (0x3C >> 3) & 0x0f = 7, so 31 payload bytes
				// follow and the frame adds 32 bytes to current.
				mark = FRAME_SIZES[(read >> 3) & 0x0f];
				try {
					data.readFully(buffer, 0, mark);
					output.write(buffer, 0, mark);
					++frames;
					current += (mark + 1);
					// Progress is reported only every 25 frames, and only when the content length
					// is known.
					if (frames % 25 == 0 && fileSize > 0) {
						this.onProgress(current / fileSize);
					}

				} catch (EOFException eofEx) {
					// Ignore
					break;
				}
			}
			output.write("#!AMR".getBytes());
			output.flush();
			this.onProgress(1);
			// The duration is the number of complete frames times 20.
			this.onDownloaded(dest, frames * 20);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.onDownloaded(null, 0);
			return true;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(int statusCode) {
		if (this.retry > 0) {
			// Retries once with MessageUtils.apiBaseUrl as the url; retry starts at 1, so later
			// failures do nothing.
			super.startTask(MessageUtils.apiBaseUrl, this);
			this.retry--;
		}
	}

	public void onDownloaded(File file, int duration) {

	}

}
