package com.almefen.effect.player;

public abstract class AudioProcessor {
	
	public abstract void setParam(int nType,float value);
	
	/**
	 * 处理音频数据
	 * @param in 未处理的音频数据
	 * @param outcnt 输出数据长度
	 * @param out 音频输出内容
	 * @param samplerate 音频采样率
	 * @param channel 音频通道
	 * @param mode 音频录放模式
	 */
	public abstract short[] process(short[] in,int outcnt, byte[] out, int samplerate,int channel, int mode);
	public abstract void init();
	public abstract void release();
	
	public AudioProcessor() {
		// init() runs inside this constructor, before subclass field initialisers, so overrides
		// must not depend on their own fields.
		init();
	}
	
}
