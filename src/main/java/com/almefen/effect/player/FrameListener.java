package com.almefen.effect.player;

/**
 * Receives frame data with its offset and frame count, then one finish call.
 */
public interface FrameListener {

	/**
	 * 帧数据回调
	 * @param data
	 * @param offset
	 * @param length
	 */
	void onFrame(byte[] data,int offset,int length);

	/**
	 * 帧读取结束
	 */
	void onFinished();
}
