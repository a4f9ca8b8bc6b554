package com.almefen.effect.player;

/**
 * Receives frame data with its byte count and frame count, then one finish call.
 */
public interface FrameListener {

	/**
	 * 帧数据回调
	 * @param data
	 * @param byteCount
	 * @param frameCount
	 */
	void onFrame(byte[] data,int byteCount,int frameCount);

	/**
	 * 帧读取结束
	 */
	void onFinished();
}
