/*
 * Builds, queues and sends chat messages (text, images and voice) to one target, and turns
 * incoming payloads back into messages. Text, images and packed voice go into messageQueue; the
 * head is handed to onMessageReady and removed only when onSendResult arrives, so one such message
 * is in flight at a time. Recorded voice either goes to UploadQueue, whose onResult packs and
 * queues it, or into voiceQueue, where onVoiceState streams the head file frame by frame and
 * onVoiceFinished removes it and starts the next. Results and errors reach the UI as Handler
 * messages. One recorder is shared by all instances under the AmrRecorder class lock.
 */
package com.chat.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import com.chat.sdk.core.types.MessageKind;
import com.client.sdk.api.net.packet.BasePacket;
import com.chat.sdk.core.model.im.message.MediaMessage;
import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StorageDirs;
import com.client.sdk.api.util.StringCodec;
import com.taldelor.qplusane.media.MessageUtils;
import com.almefen.effect.player.AmrRecorder;
import com.almefen.effect.player.FrameListener;
import com.almefen.effect.player.FrameReader;
import com.almefen.effect.player.RecordListener;
import com.almefen.effect.player.UploadCallback;
import com.almefen.effect.player.UploadQueue;

public abstract class MessageSender implements
		FrameListener, UploadCallback, RecordListener {
	
	/**
	 * Shared by every sender; read and written only inside synchronized (AmrRecorder.class), so at
	 * most one recording runs at a time.
	 */
	private static AmrRecorder recorder;
	
	/**
	 * Set by onVoiceState to the id of the voice stream being sent; subclasses may read it.
	 */
	long voiceId;
	Handler handler;
	LinkedBlockingQueue messageQueue;
	private LinkedBlockingQueue voiceQueue;
	private ChatType chatType;
	String targetId;
	/**
	 * True when no voice from voiceQueue is being streamed; onMinDurationReached and
	 * onVoiceFinished read and change it under this object's lock.
	 */
	private boolean idle = true;
	/**
	 * Set by clearQueues; after that onResult reports failure and does not queue the uploaded
	 * voice.
	 */
	private boolean cancelled = false;

	MessageSender(ChatType chatType, String targetId, Handler handler) {
		this.chatType = chatType;
		this.targetId = targetId;
		
		messageQueue = new LinkedBlockingQueue<ChatMessage>();
		voiceQueue = new LinkedBlockingQueue<VoiceMessage>();
		
		this.handler = handler;
	}

	/**
	 * Maps a received kind and raw payload to a message, stamping the type and the given time on
	 * any message made. EMT_TEXT falls through into default, so text gets type TEXT; a kind not
	 * listed leaves m null and null is returned.
	 */
	static synchronized ChatMessage createMessage(MessageKind kind, long time, byte data[]) {
		MessageType messageType;
		ChatMessage m = null;
		switch (kind) {
		case EMT_TEXT:
			m = new ChatMessage();
			m.setContent(data);
		default:
			// other kinds produce no message
			messageType = MessageType.TEXT;
			break;
		case EMT_PIC:
			m = new ChatMessage();
			m.setContent(data);
			messageType = MessageType.SMALL_IMAGE;
			break;
		// The payload holds a url followed by picture bytes; MessageUtils splits it, and the full
		// bytes are also kept as content.
		case EMT_PICEX:
			m = new MediaMessage();
			m.setContent(data);
			byte[] urlData = data; 
			String url = MessageUtils.readPrefixedString(urlData);
			byte[] picture = MessageUtils.extractPayload(urlData);
			((MediaMessage) m).setData(picture);
			((MediaMessage) m).setUrl(url);
			messageType = MessageType.BIG_IMAGE;
			break;
		case EMT_VOICEFILE:
			m = new VoiceMessage();
			((VoiceMessage) m).setUrl(StringCodec.decode(data));
			messageType = MessageType.VOICE_FILE;
			break;
		case EMT_VOICEFILE_EX:
			if (data == null || data.length < 2) {
				return null;
			}
			int nameLength = MessageUtils.readShortLE(data[0], data[1]);
			// The payload is a two-byte little-endian extra info length, the extra info, a two-byte
			// duration, then the url. This check guarantees that the two duration bytes exist
			// after the extra info.
			if (nameLength < 0 || data.length - 2 - nameLength < 2) {
				return null;
			}
			m = new VoiceMessage();
			((VoiceMessage) m).setExtraInfo(StringCodec.decodeRange(data, 2, nameLength));
			// d holds everything after the extra info, so d[0..1] is the duration and the rest is
			// the url.
			byte d[] = new byte[data.length - 2 - nameLength];
			System.arraycopy(data, 2 + nameLength, d, 0, d.length);
			((VoiceMessage) m).setUrl(StringCodec.decodeRange(d, 2, d.length - 2));
			// The duration is stored divided by 20, so a stored value of 150 becomes 3000 here;
			// prepareVoice does the reverse division.
			int duration = MessageUtils.readShortLE(d[0], d[1]);
			duration = duration * 20;
			((VoiceMessage) m).setDuration(duration);
			messageType = MessageType.VOICE_FILE;
			break;
		}
		if (m != null) {
			m.setType(messageType);
			m.setDate(time);
		}
		return m;
	}
	
	
	/**
	 * Re-encodes image bytes as JPEG until the result is at most threshold bytes, returning null
	 * if decoding fails, memory runs out or 100 attempts pass. First scale shrinks by 0.75 per
	 * step until the raw size fits the recommended size: 400x300 with a 320x240 limit goes 1, 0.75
	 * (300x225), so scale 0.75.
	 */
	private static byte[] compressImage(byte[] raw, 
			int nRawWidth, int nRawHeight,
			int recommandWidth, int recommandHeight,
			int threshold) {
		float scale = 1;
		
		while (nRawWidth * scale > recommandWidth || nRawHeight * scale > recommandHeight) {
			scale *= 0.75f;
		}
		
		if (raw != null) {
			int nSampleSize = 1;
			int nAttempts = 1;
			Bitmap bitmap = null;

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();

				// Decode loop: each OutOfMemoryError doubles inSampleSize (1, 2, 4, ...), giving
				// up after 100 attempts.
				while (true) {
					ByteArrayInputStream bais = null;

					try {
						bais = new ByteArrayInputStream(raw);
						opts.inSampleSize = nSampleSize;
						bitmap = BitmapFactory.decodeStream(bais, null, opts);
						if (bitmap == null) {
							return null;
						}
					} catch (OutOfMemoryError e) {
						// retry with a coarser sample size
						nSampleSize <<= 1;

						nAttempts++;
					} finally {
						try {
							if (bais != null) {
								bais.close();
								bais = null;
							}
						} catch (IOException e) {
							/* Ignore */
						}
					}

					if (bitmap != null || nAttempts >= 100) {
						break;
					}
				}

				if (bitmap == null) {
					return null;
				}

				
				
				ByteArrayOutputStream baos = null;
				int quality = 90;

				nAttempts = 1;

				while (true) {
					try {
						// Rescales when the decoded size is over the limit or the previous pass
						// produced more than 3800 bytes; the new size comes from the raw
						// dimensions times the current scale, which drops by 0.75 each pass.
						if (opts.outWidth > recommandWidth || opts.outHeight > recommandHeight
								|| (baos != null && baos.size() > 3800)) {
							bitmap = Bitmap.createScaledBitmap(bitmap, (int) (nRawWidth * scale),
									(int) (nRawHeight * scale), false);
							if (bitmap == null) {
								return null;
							}
						}

						baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
						int nCompressedSize = baos.size();
						if (nCompressedSize > threshold) {
							// Quality is scaled by threshold over the actual size, with a floor of
							// 50: at quality 90, a 7600-byte result with a 3800 threshold gives
							// 45, raised to 50.
							quality *= threshold;
							quality /= nCompressedSize;
							if (quality < 50) {
								quality = 50;
							}
							baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
						}

					} catch (OutOfMemoryError e) {
						/* Ignore */
					}

					scale *= 0.75;

					nAttempts++;
					// Stops on the first pass whose output fits threshold; otherwise keeps
					// shrinking until the attempt limit.
					if (baos == null || baos.size() > threshold) {
						if (nAttempts >= 100) {
							break;
						}
						
					} else {
						break;
					}
				}

				bitmap.recycle();

				if (baos == null || baos.size() > threshold) {
					return null;
				} else {
					return baos.toByteArray();
				}
			} catch (OutOfMemoryError e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * 将语音消息加入待发送队列
	 */
	private boolean enqueueVoice(final VoiceMessage voiceMessage) {
		boolean success = false;
		try {
			voiceQueue.put(voiceMessage);
			success = true;
		} catch (InterruptedException e) {
		}
		return success;
	}
	
	/**
	 * Packs a voice message into the same layout createMessage reads for EMT_VOICEFILE_EX, then
	 * queues it like text and starts dispatch. Returns null if interrupted while queueing.
	 */
	private ChatMessage prepareVoice(VoiceMessage voiceMessage) {
		byte[] urlB = StringCodec.encode(voiceMessage.getUrl());
		// Duration is divided by 20 to fit two bytes: 3000 is stored as 150.
		byte[] dur = MessageUtils.shortToBytes((int) (voiceMessage.getDuration() / 20L));
		byte[] nameB = StringCodec.encode(voiceMessage.getExtraInfo());
		byte[] nameLen = MessageUtils.shortToBytes(nameB.length);

		// layout: extra info length | extra info | duration | url
		byte[] content = new byte[urlB.length + dur.length + nameLen.length + nameB.length];
		// length
		content[0] = nameLen[0];
		content[1] = nameLen[1];
		System.arraycopy(nameB, 0, content, 2, nameB.length);
		// duration
		int pos = 2 + nameB.length;
		content[pos++] = dur[0];
		content[pos++] = dur[1];
		// url
		System.arraycopy(urlB, 0, content, pos, urlB.length);
		voiceMessage.setContent(content);
		voiceMessage.setSent(false);
		voiceMessage.setSendUserId(MessageUtils.userId);
		voiceMessage.setReceiverId(targetId);
		try {
			messageQueue.put(voiceMessage);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		sendNextMessage();
		return voiceMessage;
	}
	
	/**
	 * Asks the shared recorder to stop and clears it so the next startRecordingFor can create a
	 * new one.
	 */
	public static void releaseRecorder() {
		synchronized (AmrRecorder.class) {
			if (recorder != null) {
				recorder.requestStop();
				recorder = null;
			}
		}
	}

	abstract AmrRecorder createRecorder(int pitch, float tempo);

	/**
	 * Scales the bitmap to the screen size (320x480 when there is no context), writes a JPEG at
	 * quality 70 to a timestamped temp file in the image directory, and attaches a 200x200
	 * thumbnail squeezed to at most 3800 bytes (empty if that fails). Sending goes through
	 * VoiceSendTask with the file path, the message and the raw thumbnail bytes. Returns null if
	 * the file cannot be created or any step throws, and also null when scaling or compression
	 * fails.
	 */
	public final ChatMessage sendImage(final Bitmap bitmap) {
		// preprocess bitmap
		// 获取分辨率,如果太大,则压缩
		ChatManager cm = ChatManager.getInstance();
		Context context = cm.getContext();
		int width = 320, height = 480;
		
		WindowManager wm;
		Display display = null;
		
		if (context != null) {
			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
	
			display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
				
		ChatMessage m = null;
		Bitmap bm = MessageUtils.scaleBitmap(bitmap, width, height);
		if (bm != null) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			if (bm.compress(Bitmap.CompressFormat.JPEG, 70, bao)) {
				m = new MediaMessage();
				m.setType(MessageType.BIG_IMAGE);
				File file = null;
				long now = System.currentTimeMillis();
				String path = StorageDirs.getImageDir().getAbsolutePath() + "/" + now + ".jpg.temp";
				file = new File(path);
				// A leftover file with the same millisecond name is removed so createNewFile
				// starts from an empty file.
				if (file.exists()) {
					file.delete();
				}

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				// prepare the data from bitmap file
				FileOutputStream fos = null;
				ByteArrayOutputStream thumbnailbos = null;
				Bitmap thumbnail = null;
				try {
					thumbnail = MessageUtils.scaleBitmap(bm, 200, 200);// 200x200
					fos = new FileOutputStream(file);
					fos.write(bao.toByteArray());
					fos.flush();
					((MediaMessage) m).setFile(file);
					// compress thumbnail as JPEG
					thumbnailbos = new ByteArrayOutputStream();
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 60,
							thumbnailbos);
					thumbnail.recycle();
					byte[] data = thumbnailbos.toByteArray(), 
							raw = data, 
							compressed;
					if (data != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
						// compress ...
						compressed = compressImage(raw, opts.outWidth, opts.outHeight, opts.outWidth, opts.outHeight, 3800);
						if (compressed == null) {
							compressed = new byte[0];
						}
					} else {
						compressed = new byte[0];
					}
					((MediaMessage) m).setData(compressed);
					VoiceSendTask task = new VoiceSendTask(this, file
							.getAbsolutePath(), m, raw);
					task.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (thumbnailbos != null)
						try {
							thumbnailbos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					try {
						bao.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				bm.recycle();
				sendNextMessage();
				m.setDate(MessageUtils.currentTimeSeconds());
				m.setSent(false);
				m.setSendUserId(MessageUtils.userId);
				m.setReceiverId(targetId);
			}
		}
		return m;
	}

	/**
	 * Encodes the text, stamps time, sender and receiver, queues it, and triggers dispatch;
	 * returns null only if the put is interrupted.
	 */
	public final ChatMessage sendText(String text) {
		ChatMessage message = new ChatMessage();
		message.setType(MessageType.TEXT);
		message.setContent(StringCodec.encode(text));
		message.setSent(false);
		message.setDate(MessageUtils.currentTimeSeconds());
		message.setSendUserId(MessageUtils.userId);
		message.setReceiverId(targetId);
		try {
			messageQueue.put(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		sendNextMessage();
		return message;
	}

	abstract VoiceMessage newVoiceMessage(Object... objs);

	@Override
	public final void onFinished() {
		sendVoiceEnd();
	}

	/**
	 * Called when the in-flight message is acknowledged: removes the queue head, reports it with
	 * what 21 and the result code in arg1, then dispatches the next one. Relies on the head being
	 * the message that was sent.
	 */
	final synchronized void onSendResult(int resultCode) {
		Logger.debug("", "发送消息结果 ： " + resultCode);
		ChatMessage msg = (ChatMessage) messageQueue.poll();
		Message uiMessage = Message.obtain();
		uiMessage.what = 21;
		assert msg != null;
		if (handler != null) {
			uiMessage.obj = msg;
			uiMessage.arg1 = resultCode;
			handler.sendMessage(uiMessage);
		}
		sendNextMessage();
	}

	/**
	 * States 0 and 2 start streaming the head of voiceQueue through a FrameReader whose frames
	 * arrive in onFrame. If the reader does not start or the file is missing, the voice is marked
	 * sent, the stream is ended and failure (arg1 1) is reported. Any other state marks the head
	 * unsent and ends the stream.
	 */
	final synchronized void onVoiceState(int state, long voiceId) {
		switch (state) {
		case 0:
		case 2:
			VoiceMessage vm = (VoiceMessage) voiceQueue.peek();
			if (vm != null) {
				try {
					this.voiceId = voiceId;
					FrameReader fr = new FrameReader(vm.getFile(), this);
					boolean started = fr.start();
					if (started) {
						vm.setSent(true);
					} else {
						vm.setSent(true);
						sendVoiceEnd();
						if (handler != null) {
							Message message = Message.obtain();
							message.what = 21;
							message.obj = vm;
							message.arg1 = 1;
							handler.sendMessage(message);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					vm.setSent(true);
					sendVoiceEnd();
					if (handler != null) {
						Message message = Message.obtain();
						message.what = 21;
						message.obj = vm;
						message.arg1 = 1;
						handler.sendMessage(message);
					}
				}
			}
			break;
		default:
			vm = (VoiceMessage) voiceQueue.peek();
			if (vm != null) {
				vm.setSent(false);
			}
			sendVoiceEnd();
			break;
		}
	}

	abstract void onMessageReady(ChatMessage message);

	@Override
	public final void onMinDurationReached(VoiceMessage message) {
		Message uiMessage = Message.obtain();
		if (message != null) {
			File file = message.getFile();
			if (file != null && file.exists()) {
				uiMessage.obj = message;
				message.setSendUserId(MessageUtils.userId);
				message.setReceiverId(targetId);
				// Only room chats mark the voice as a room message.
				message.setRoomMessage(chatType == ChatType.RoomChat);
				if (message.getStatus() == 1) {
					UploadQueue.getInstance().enqueue(message, this);
				} else {
					// Under the sender's lock, as onVoiceFinished reads and sets idle.
					synchronized (this) {
						enqueueVoice(message);
						if (idle) {
							idle = false;
							sendVoiceBegin();
						}
					}
				}
				uiMessage.what = 19;
			} else {
				uiMessage.what = 25;
				uiMessage.obj = RecordError.UNKNOWN_ERROR;
			}
		} else {
			uiMessage.what = 25;
			uiMessage.obj = RecordError.UNKNOWN_ERROR;
		}
		if (handler != null) {
			handler.sendMessage(uiMessage);
		}
	}

	@Override
	public final void onProgress(VoiceMessage message, int current, int total) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 20;
			msg.obj = message;
			msg.arg1 = current;
			msg.arg2 = total;
			handler.sendMessage(msg);
		}
	}

	abstract void notifyVoice(VoiceMessage vm, Object... objs);

	@Override
	public final void onResult(boolean success, VoiceMessage message) {
		if (cancelled || !success) {
			Message uiMsg = Message.obtain();
			uiMsg.what = 21;
			assert message != null;
			if (handler != null) {
				uiMsg.obj = message;
				uiMsg.arg1 = 1;
				handler.sendMessage(uiMsg);
			}
		} else {
			prepareVoice(message);
		}
	}

	@Override
	public final void onFrame(byte[] data, int byteCount, int frameCount) {
		sendVoiceFrame(data, byteCount, frameCount);
	}

	abstract void writeIncomingVoice(byte[] data, Object... objs);

	public final boolean startRecording(boolean split, int pitch, float tempo) {
		return startRecordingFor(true, pitch, tempo, "");
	}

	/**
	 * Creates and starts the shared recorder only if none exists and AmrRecorder reports it is
	 * available; split sets record status 1, otherwise 0. When the recorder is busy, the UI gets
	 * what 25 with RECORDER_BUSY and false is returned.
	 */
	public final boolean startRecordingFor(boolean split, int pitch, float tempo, String extraInfo) {
		boolean started = false;
		synchronized (AmrRecorder.class) {
			if (recorder == null && AmrRecorder.isAvailable()) {
				recorder = createRecorder(pitch, tempo);
				recorder.getRecordInfo().setStatus(split ? 1 : 0);
				recorder.getRecordInfo().setExtraInfo(extraInfo);
				recorder.setListener(this);
				recorder.start();
				started = true;
			} else {
				// 其他地方在占用
				if (handler != null) {
					Message m = Message.obtain();
					m.what = 25;
					m.obj = RecordError.RECORDER_BUSY;
					handler.sendMessage(m);
				}
			}
		}
		return started;
	}

	abstract BasePacket sendVoiceFrame(byte data[], int byteCount, int frameCount);

	@Override
	public final void onTooShort() {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = 25;
			m.obj = RecordError.VOICE_TOO_SHORT;
			handler.sendMessage(m);
		}
	}

	/**
	 * Result 0 removes and reports the head only if it was marked sent, which onVoiceState does
	 * once streaming starts. Result 1 removes the head and reports failure. Either way, the next
	 * queued voice is started, or the sender becomes idle.
	 */
	final synchronized void onVoiceFinished(int result) {
		switch (result) {
		case 0:
			VoiceMessage vm = ((VoiceMessage) voiceQueue.peek());
			if (vm != null && vm.isSent()) {
				vm = (VoiceMessage) voiceQueue.poll();
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = 21;
					msg.obj = vm;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				}
			}
			break;
		case 1:
			vm = (VoiceMessage) voiceQueue.poll();
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = 21;
				msg.obj = vm;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
			idle = true;
			break;
		}
		
		if (voiceQueue.peek() != null) {
			idle = false;
			sendVoiceBegin();
		} else {
			idle = true;
		}
	}

	/**
	 * Upload-finished callback; forwards the message to the UI as what 23.
	 */
	@Override
	public final void onFinished(VoiceMessage message) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 23;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	abstract void closeIncomingVoiceFile(Object... objs);

	abstract File createIncomingVoiceFile(Object... objs);

	@Override
	public final void onError() {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 25;
			msg.obj = RecordError.UNKNOWN_ERROR;
			handler.sendMessage(msg);
		}
	}

	abstract void sendVoiceEnd();

	abstract void sendVoiceBegin();

	/**
	 * Empties both queues and sets cancelled, so pending uploads that finish later report failure
	 * and are not queued.
	 */
	public void clearQueues() {
		messageQueue.clear();
		voiceQueue.clear();
		cancelled = true;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clearQueues();
	}

	/**
	 * Dispatches the queue head only if it is not yet marked sent, so calling this repeatedly
	 * while a message is in flight does nothing. The head stays in the queue until onSendResult
	 * polls it.
	 */
	final synchronized void sendNextMessage() {
		ChatMessage msg = (ChatMessage) messageQueue.peek();
		if (msg != null && !msg.isSent()) {
			msg.setSent(true);
			onMessageReady(msg);
		}
	}
}
