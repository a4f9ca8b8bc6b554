package com.almefen.effect.player;

public abstract class AudioProcessor {
	
	public abstract void setParam(int pitch,float tempo);
	
	/**
	 * 处理音频数据
	 * @param in 未处理的音频数据
	 * @param offset 输入数据偏移
	 * @param out 音频输出内容
	 * @param count 输入采样数
	 * @param flags 标志
	 * @param last 是否为最后一次调用
	 */
	public abstract short[] process(short[] in,int offset, byte[] out, int count,int flags, int last);
	public abstract void init();
	public abstract void release();
	
	public AudioProcessor() {
		// init() runs inside this constructor, before subclass field initialisers, so overrides
		// must not depend on their own fields.
		init();
	}
	
}
