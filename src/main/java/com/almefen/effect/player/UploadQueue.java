/*
 * Uploads voice message files one at a time, resuming where the server left off. enqueue starts a
 * single worker thread on first use and queues an UploadTask. The worker takes tasks in order,
 * asks the server through getFileLength how many bytes it already holds, and sends from that
 * offset through upload. It repeats until upload reports the end, then sets the message URL to the
 * returned FileID and calls the callback. The running flag and the thread field are guarded by the
 * queue's own lock.
 */
package com.almefen.effect.player;

import com.zenlatix.codec.AmrInputStream;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.taldelor.qplusane.media.MessageUtils;
import com.client.sdk.api.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传语音文件队列
 * 
 */
public final class UploadQueue extends LinkedBlockingQueue implements Runnable {

	private static UploadQueue instance;

	/**
	 * 线程对象
	 */
	private Thread thread;

	private boolean running = false;

	/**
	 * 服务构造函数
	 */
	private UploadQueue() {

	}

	/**
	 * A null fileId means nothing has been uploaded yet, so 0 is returned without a request.
	 * Otherwise the server's Length field is returned, or -1 on a non-200 reply; a reply that is
	 * not JSON or lacks Length throws JSONException.
	 */
	private static long getFileLength(String fileId) throws Exception {
		long result = -1;
		if (fileId != null) {
			// 创建http客户端
			HttpClient httpClient = new DefaultHttpClient(); // 创建http请求
			HttpContext localContext = new BasicHttpContext(); 
			String uri = MessageUtils.apiBaseUrl
					+ "GetFileInfo";
			Logger.debug("", "GetFileInfo=" + uri);
			HttpPost httpPost = new HttpPost(uri);				
			// 增加服务器验证信息到头区
			httpPost.addHeader("UID", URLEncoder.encode(""
					+ MessageUtils.userId));
			httpPost.addHeader("UKEY",MessageUtils.userKey);
			List<NameValuePair> formparams = new ArrayList();
			formparams.add(new BasicNameValuePair("FileID",String.valueOf(fileId)));
			// 生成HttpEntity对象
			HttpEntity entity = new UrlEncodedFormEntity(formparams,HTTP.UTF_8);
			httpPost.setEntity(entity);
			// 获取http请求结果
			HttpResponse httpResponse = httpClient.execute(httpPost,localContext);// 执行提交
			// 获取请求回包字符串
			InputStream input = httpResponse.getEntity().getContent();
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			// Lines are joined without separators before JSON parsing.
			while ((l = reader.readLine()) != null) {
				sb.append(l);
			}
			// 关闭
			String line = sb.toString();
			Logger.debug("voiceUpload", "return " + line);
			reader.close();
			Logger.debug("voiceUpload", "resp code = " + responseCode);
			if (responseCode != 200) {
				result = -1;
			} else {
				try {
					JSONObject json = new JSONObject(line.toString());
					result = json.getLong("Length");
				} catch (JSONException e) {
					throw e;
				}
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static synchronized UploadQueue getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one queue.
		if (instance == null) {
			instance = new UploadQueue();
		}
		return instance;
	}
	/**
	 * 上传
	 * 
	 * @param file
	 * @param pos
	 * @param count
	 * @param fileID
	 * @return 数组0是fileid,1是生成上传大小
	 */
	private static String[] upload(File file, long pos, long count,String fileID) throws Exception {
		// 上传文件返回值
		String[] result = null;
		// 创建http客户端
		HttpClient httpClient = new DefaultHttpClient(); // 创建http请求
		// Sends count bytes from offset pos as a multipart form with the extension, the position
		// and an optional FileID. Returns null on a non-200 reply, otherwise the FileID and the
		// value of cbFile.getSentBytesOrEnd().
		HttpContext localContext = new BasicHttpContext();
		String uri = MessageUtils.apiBaseUrl + "UploadFile";
		Logger.debug("", "upload=" + uri);
		HttpPost httpPost = new HttpPost(uri);
		// 增加服务器验证信息到头区
		httpPost.addHeader("UID", URLEncoder.encode(""
				+ MessageUtils.userId));
		httpPost.addHeader("UKEY", MessageUtils.userKey);
		
		AmrInputStream astream = null;
		try {
			astream = new AmrInputStream(file, "r", true);
		} catch (FileNotFoundException e) {
			throw e;
		}
		
		org.apache.http.entity.mime.MultipartEntity mpEntity = new org.apache.http.entity.mime.MultipartEntity();
		mpEntity.addPart("Ext", new org.apache.http.entity.mime.content.StringBody("amr", Charset.forName("utf-8")));
		mpEntity.addPart("Pos", new org.apache.http.entity.mime.content.StringBody(String.valueOf(pos), Charset.forName("utf-8")));
		// FileID is left out on the first upload, when no id exists yet.
		if(fileID != null){
			mpEntity.addPart("FileID", new org.apache.http.entity.mime.content.StringBody(fileID, Charset.forName("utf-8")));
		}
		AmrFrameBody cbFile = new AmrFrameBody(astream,file.getName(),pos,count);
		mpEntity.addPart("uploaded_file", cbFile);
		httpPost.setEntity(mpEntity);

		// 获取http请求结果
		HttpResponse httpResponse = httpClient.execute(httpPost,localContext);// 执行提交
		// 获取请求回包字符串
		InputStream input = httpResponse.getEntity().getContent();
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				input));
		StringBuffer sb = new StringBuffer("");
		String l = "";
		while ((l = reader.readLine()) != null) {
			sb.append(l);
		}
		// 关闭
		String line = sb.toString();
		Logger.debug("voiceUpload", "return " + line);
		reader.close();
		Logger.debug("voiceUpload", "resp code = " + responseCode);
		if (responseCode != 200) {
			result = null;
		} else {
			String fileid;
			try {
				JSONObject json = new JSONObject(line.toString());
				fileid = json.getString("FileID");
			} catch (JSONException e) {
				throw e;
			}
			//增加上传已生成语音大小
			Logger.debug("voiceUpload", "up count : " + cbFile.getSentBytes());
			// The second entry is the text of getSentBytesOrEnd(); run treats -1 as the end of the
			// upload and any other value as one more chunk sent.
			result = new String[] {fileid,"" + cbFile.getSentBytesOrEnd()};
		}
		return result;
	}

	/**
	 * 增加上传队列
	 */
	public final void enqueue(VoiceMessage e, UploadCallback serviceCallback) {
		// start is called on every enqueue; after the first call it only logs and returns false.
		start();
		if (e != null) {
			try {
				// A null message is ignored, and put on this unbounded queue does not block.
				put(new UploadTask(this, e, serviceCallback));
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	public final boolean start() {
		boolean ret;
		synchronized (this) {
			// The lock makes the check and the set one step, so two callers cannot start two
			// threads.
			if (running) {
				ret = false;
				Logger.debug("voiceUpload", "aready start");
				return ret;
			}
			running = true;
			thread = new Thread(this);
			thread.start();
			ret = true;
		}
		return ret;
	}

	@Override
	public final void run() {
		while (running) {
			// 上传
			UploadTask uploadTask = null;
			try {
				// take blocks until a task arrives; an interrupt just restarts the wait.
				uploadTask = (UploadTask) take();
			} catch (InterruptedException e) {
				continue;
			}
			// 拿到具体语音留言,同步阻塞调用
			VoiceMessage message = uploadTask.message;
			File file = message.getFile();
			// A task whose file is null or missing is dropped with no callback.
			if (file != null && file.exists()) {
				int trytime = 5;
				String[] uploadResult = new String[2];
				String fileID = null;
				// Up to 5 attempts are made, and an accepted chunk adds one back, so only failed
				// attempts use them up. Example: on the first pass fileID is null, so length is 0
				// and count is 4096. If the reply gives a FileID and a sent count other than -1,
				// fileID is kept, and the next pass asks GetFileInfo for the stored length and
				// continues from there with count -1.
				while (trytime-- > 0) {
					try {
						long length = getFileLength(fileID);
						// uploadResult is set to null so that running out of attempts here is
						// reported as a failure.
						if(length == -1){
							//重试
							uploadResult = null;
							continue;
						}
						int count = -1;
						//首次请求，可以有个比较大的值
						if (fileID == null){
							count = 4096;
						}
						uploadResult = upload(file, length,count, fileID);
						if (uploadResult == null) {
							//重试
							continue;
						}
						//如果上传成功
						if(Integer.parseInt(uploadResult[1]) != -1){
							//记录下fileID
							fileID = uploadResult[0];	
							trytime += 1;
							continue;
						}
						fileID = uploadResult[0];
						//设置URL
						uploadTask.message.setUrl(fileID);
						break;						
					} catch (Exception e) {
						e.printStackTrace();
						uploadResult = null;
					}
				}
				// Failure is reported when uploadResult is null: the last attempt ended on a -1
				// length, a null upload result or an exception.
				if (uploadResult == null) {					
					if (uploadTask.callback != null) {
						uploadTask.callback.onResult(false, uploadTask.message);
					}

				} else {					
					if (uploadTask.callback != null) {
						uploadTask.callback.onResult(true, uploadTask.message);
					}				
				}
			}
		}
		// Once the loop ends, tasks still queued are dropped without callbacks and the thread
		// reference is cleared under the lock.
		clear();
		synchronized (this) {
			thread = null;
		}
	}
}
