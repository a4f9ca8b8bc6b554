package com.almefen.effect.player;

/**
 * Callbacks arrive on the thread that owns the AudioPlayer's callback handler.
 */
public interface PlayerListener {

	/**
	 * 开始
	 */
	public void onStart();

	/**
	 * 播放位置
	 * @param position
	 */
	public void onPosition(float position);

	/**
	 * 播放出错
	 */
	public void onError();

	/**
	 * 播放结束
	 */
	public void onComplete();
	
}
