package com.almefen.effect.player;

import com.zenlatix.codec.AmrInputStream;
import com.client.sdk.api.util.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FrameReader implements Runnable {

	/** 类名 */
	private static String TAG = FrameReader.class.getSimpleName();

	/** 内部文件结构 */
	private File file;

	/** 帧数据监听器 */
	private FrameListener listener;

	/** 读取文件结构 */
	private EncodedFile reader;

	/**
	 * 构造
	 * 
	 * @param file
	 *            文件
	 * @param listener
	 *            实时音频数据监听器
	 */
	public FrameReader(final File file, FrameListener listener)
			throws FileNotFoundException {
		// Fails early for a null or missing file. start checks again because the file may
		// disappear before it is started.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException();
		}
		this.file = file;
		this.listener = listener;
	}
	
	/**
	 * 启动
	 */
	public final boolean start() {
		boolean ret;
		if (file == null || !file.exists()) {
			ret = false;
		} else {
			Thread t = new Thread(this);
			t.start();
			ret = true;
		}
		return ret;
	}
	

	@Override
	public void run() {
		// 读取文件内容
		try {
			// If the file cannot be opened, the thread returns without calling onFinished.
			reader = new AmrInputStream(file, "r", true);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		byte[] frames = new byte[256];
		int framecnt = 0;
		if(listener != null){
			// A null listener skips reading entirely.
			while(listener != null){
				int[] result = null;
				try {
					result = reader.readFrames(frames,frames.length);
				} catch (EOFException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				// result[0] is the frame count and result[1] the byte count in frames. A negative
				// count ends reading; zero waits 50 ms and reads again.
				int readcnt = result[0];
				if (readcnt < 0) {
					break;
				}
				if (listener != null && readcnt >0) { 
					framecnt += readcnt;
					listener.onFrame(frames,result[1],readcnt);
				}else{
					synchronized(this){
						try{
							wait(50);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				}						
			}
			//发停止
			try{
				// onFinished is sent after end of data or a read error. Any exception it throws is
				// swallowed.
				Logger.debug(TAG, "send stop");
				if(listener != null){
					listener.onFinished();
				}
				Logger.debug(TAG, "send frames : " + framecnt);
			}catch(Exception e){
				
			}
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
