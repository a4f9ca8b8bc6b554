/*
 * Plays one file read through AmrDecoder. The constructor prepares an 8000 Hz track, posts
 * EVENT_START and opens the file. run, called on the player thread, reads 256-byte blocks of
 * frames, decodes them and writes them to the track until it is stopped, the file ends or an error
 * breaks the loop. The stopped flag is shared with stop(), which is called from another thread,
 * and with StopTimerTask. run ends by posting EVENT_STOP, also after an open failure that has
 * already posted EVENT_EXIT.
 */
package com.almefen.effect.player;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Message;

import com.zenlatix.codec.AmrDecoder;
import com.client.sdk.api.util.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TimerTask;

final class PlaybackTask implements Runnable{
	private AudioPlayer p;
	private EncodedFile reader;
	private AudioDecoder decoder;
	private AudioTrack audiotrack;
	/**
	 * Declared volatile so that a change made by stop or by the timer thread is seen by the run
	 * loop on its next check.
	 */
	volatile boolean stopped;
	private TimerTask pauseTimer;

	//是否发送停止回调标志
	private boolean notifyOnStop;

	public PlaybackTask(
			AudioPlayer p, File file, boolean growing) {
		this.p = p;
		notifyOnStop = true;
		stopped = false;
		audiotrack = AudioPlayer.createTrack(AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT));
		p.callbackHandler.sendEmptyMessage(AudioPlayer.EVENT_START);
		if(decoder == null){
			decoder = new AmrDecoder();
		}
		try {
			reader = decoder.open(file, "r", growing);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// With stopped set, run skips the loop and goes straight to the release step and
			// EVENT_STOP.
			stopped = true;
			p.callbackHandler.sendEmptyMessage(AudioPlayer.EVENT_EXIT);
		}catch(NullPointerException e){
			Logger.error(AudioPlayer.TAG, "file not found");
			stopped = true;
			p.callbackHandler.sendEmptyMessage(AudioPlayer.EVENT_EXIT);
		}
	}

	/**
	 * Declared static synchronized so that stop and the finally block of run never release at the
	 * same time; after the first release the track is no longer STATE_INITIALIZED, so its flush,
	 * stop and release run only once.
	 */
	private static synchronized void releaseResources(AudioTrack track,
			EncodedFile reader) {
		if (reader != null){
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
			track.flush();
			track.stop();
			track.release();
		}
	}

	/**
	 * May be called from another thread. The run loop sees the flag on its next pass; its finally
	 * block finds the track already released.
	 */
	public final void stop(){
		//标记停止
		stopped = true;
		//回收释放资源
		PlaybackTask.releaseResources(audiotrack, reader);
	};
		
	@Override
	public final void run() {
		try {
			short[] samples = new short[81920];
			byte[] frames = new byte[256];
			float lseek = -1.0f;
			int retry = 3;
			int readcnt = 0;

			audiotrack.play();
			Logger.debug(AudioPlayer.TAG,"start play");
			boolean eof = false;

			while(!stopped){
				try {
					//计算当前播放位置
					float position = audiotrack.getPlaybackHeadPosition() *1.0f*1000/audiotrack.getPlaybackRate();
					float lastPosition = lseek;
					// Only a change is reported, so a paused track sends no repeated positions.
					if(lseek != position && !stopped){
						Message message = Message.obtain();
						message.what = AudioPlayer.EVENT_POSITION;
						Bundle b = new Bundle();
						b.putFloat("position", position);
						message.setData(b);
						p.callbackHandler.sendMessage(message);
						lseek = position;
					}
					//循环读帧
					try {
						// After the end of file or a negative count, no further read is made and
						// readcnt stays negative.
						if(!eof && readcnt >= 0) {
							readcnt = reader.readFrames(frames,frames.length)[0];
						}
					} catch (EOFException e) {
						//读取文件结尾错误，说明读取已完成						 
						readcnt = -1;  
						eof = true;
					} catch (IOException e){
						//读取文件结尾错误，说明读取已完成						 
						readcnt = -1;  
						eof = true;
					}
					//处理读帧结果
					if(readcnt <= 0){
						//暂未读取到帧数据，暂停片刻						
						if (readcnt == 0) {
							Logger.debug(AudioPlayer.TAG, "pause " + readcnt + " " + eof);
							if(audiotrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED){
								audiotrack.pause();
							}
							// Only one timer is scheduled per pause; if no frame arrives within 20
							// seconds it sets stopped and the loop ends.
							if(pauseTimer == null){
								pauseTimer = new StopTimerTask(this);
								//20秒没反应停止定时器和线程
								AudioPlayer.timer.schedule(pauseTimer, 20000);
							}
							//开始休眠10毫秒，多次自动唤醒
							try {
								synchronized (this) {
									this.wait(10);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						if(readcnt < 0){
							// retry starts at 3 and drops only on passes where the head has not
							// moved. After the fourth such pass it is -1 and the loop breaks,
							// which lets audio already written finish first.
							if(lastPosition == position) {
								retry --;
								try {
									synchronized (this) {
										this.wait(10);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}						
					} else {
						try{
							decoder.decode(frames,samples,readcnt);
						}catch(Exception e){
							e.printStackTrace();
							break;
						}
						try{
							if(audiotrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
								audiotrack.play();
							}
							if(pauseTimer != null){
								pauseTimer.cancel();
								AudioPlayer.timer.purge();
								pauseTimer = null;
							}
							// Each frame is taken as 160 samples, which is 20 ms at 8000 Hz, so 3
							// frames write 480 samples.
							audiotrack.write(samples, 0, readcnt * 160);
						}catch(Exception e){
							Logger.error(AudioPlayer.TAG, "" + e.getMessage());
							break;
						}
						try{
							audiotrack.flush();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					if (retry < 0){
						break;
					}
				} catch (Exception e) {
					Logger.error(AudioPlayer.TAG, "" + e.getMessage());
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(AudioPlayer.TAG, "" + e.getMessage());
		} finally{
			//取消暂停定时器
			if(pauseTimer != null){
				pauseTimer.cancel();
				AudioPlayer.timer.purge();
				pauseTimer = null;
			}
			//回收释放资源
			PlaybackTask.releaseResources(audiotrack, reader);				
			if(notifyOnStop){
				p.callbackHandler.sendEmptyMessage(AudioPlayer.EVENT_STOP);							
			}else{
				Logger.debug(AudioPlayer.TAG, "stop without callback");
			}
			Logger.debug(AudioPlayer.TAG,"stop..play");
		}
	}
	
}
