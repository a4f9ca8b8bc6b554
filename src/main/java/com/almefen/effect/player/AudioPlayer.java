/*
 * Plays an audio file through one shared player. play builds a PlaybackTask and hands it to a
 * handler on a dedicated audio-priority thread, which runs it to the end. Start, position, stop
 * and error events reach the PlayerListener through a second handler, and the static timer is
 * shared by all tasks to stop one that stays paused.
 */
package com.almefen.effect.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.client.sdk.api.util.Logger;

import java.io.File;
import java.util.Timer;

public class AudioPlayer {
	public static final String TAG = AudioPlayer.class.getSimpleName();

	/**
	 * 控制停止线程和定时器，20秒没反应停止定时器和线程
	 */
	static Timer timer = new Timer("Play-Time");

	/**
	 * Event codes read by CallbackHandler; EVENT_POSITION carries the position in milliseconds
	 * under the Bundle key position.
	 */
	public final static int EVENT_START 		= 0;
	public final static int EVENT_POSITION 	= 1;
	public final static int EVENT_STOP 		= 2;
	public final static int EVENT_EXIT 		= 3;

	/**
	 * 播放监听器
	 */
	PlayerListener listener;

	/**
	 * 实体
	 */
	private static AudioPlayer instance = new AudioPlayer();

	/**
	 * 播放消息handler
	 */
	private PlayerHandler playerHandler;

	/**
	 * 播放状态信息handler
	 */
	Handler callbackHandler;

	static AudioTrack createTrack(int size) {
		// Builds an 8000 Hz mono 16-bit streaming track whose buffer is four times size, so a size
		// of 640 bytes would give 2560.
		AudioTrack audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				size << 2, AudioTrack.MODE_STREAM);
		Logger.debug(AudioPlayer.TAG, "buffer size : " + size);
		return audiotrack;
	}

	public static AudioPlayer getInstance() {
		return instance;
	}

	/** 构造函数 */
	public AudioPlayer() {
		synchronized (this) {
			// 播放消息Handler
			callbackHandler = new CallbackHandler(this);
			// 播放消息handler
			if (playerHandler == null) {
				HandlerThread handlerthread = new HandlerThread(TAG,Process.THREAD_PRIORITY_AUDIO);
				handlerthread.start();
				playerHandler = new PlayerHandler(this,handlerthread.getLooper());
			}
		}
	}

	/**
	 * 设置播放器监听器
	 * @param pl
	 */
	public final void setListener(PlayerListener pl) {
		this.listener = pl;
	}

	/**
	 * 播放文件
	 * @param filepath
	 * @param fromservice
	 *            是否服务读取
	 */
	public final void play(String filepath, boolean fromservice) {
		if (TextUtils.isEmpty(filepath)){
			Logger.error(TAG, "play file path is empty.");
			return;
		}
		File file = new File(filepath);

		// fromservice is not used, and tasks always start with growing false. The task
		// constructor already posts EVENT_START and opens the file on the calling thread.
		PlaybackTask task = new PlaybackTask(this, file, false);
		Message msg = new Message();
		msg.what = 0;
		// stop acts on this newest task, which may still be queued behind one that is running on
		// the handler thread.
		playerHandler.task = task;
		msg.obj = task;
		playerHandler.sendMessage(msg);
	}

	/**
	 * 停止播放
	 */
	public final void stop() {
		playerHandler.cancel();
	}
}
