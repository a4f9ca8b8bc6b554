/*
 * Streams a response body into a local file. startDownload runs a task with this object as both
 * request and callback, and consumeEntity copies the body while reporting progress. onComplete
 * then receives the written file, or null on failure.
 */
package com.app.network.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import com.app.lib.core.net.http.HttpRequestTask;
import com.app.lib.core.net.http.ResultCallback;

public class DownloadRequest extends AuthRequest implements ResultCallback {

	private String url;
	private String path;

	public DownloadRequest(String url, String path, String uid, String ukey) {
		// An empty tag is passed; the target url is kept in a field and used directly by
		// startDownload.
		super("", uid, ukey);
		this.url = url;
		this.path = path;
	}

	public final HttpRequestTask startDownload() {
		HttpRequestTask requestTask = new HttpRequestTask(this.url, this, this,
				0);
		requestTask.execute();
		return requestTask;
	}

	@Override
	public final boolean consumeEntity(HttpEntity httpEntity) {
		InputStream input = null;
		FileOutputStream output = null;
		byte[] buffer = new byte[8196];
		try {
			input = httpEntity.getContent();
			// -1 when the length is unknown; then only the 0 and the final 1 are reported.
			long fileSize = httpEntity.getContentLength();
			output = new FileOutputStream(this.path);
			float current = 0;

			this.onProgress(0);
			while (true) {
				int read = input.read(buffer);
				// A read of zero or fewer bytes ends the copy.
				if (read <= 0) {
					break;
				} else {
					output.write(buffer, 0, read);
					current += read;
					// For example, with 10000 bytes expected, the first full buffer of 8196 bytes
					// reports 0.8196.
					if (fileSize > 0)
						this.onProgress(current / fileSize);
				}
			}
			output.flush();
			this.onProgress(1);
			this.onComplete(new File(this.path));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.onComplete(null);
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

	public void onComplete(File file) {

	}

}
