/*
 * Names a set of voice effects, each holding a pitch value read through getPitch; getTempo returns
 * 0.0f for every constant, since the constructor stores 0.0f.
 */
package com.almefen.effect;

public  enum VoiceEffect {

	
	//原音
	DEFAULT(0, 0.0f),
	//圣诞老人
	FATHER_CHRISTMAS(-5, 0.0f),
	//机器人
	OPTIMUS(-8, 0.0f),
	//海豚
	DOLPHINE(7, 0.0f),
	//小鬼
	BABY(4, 0.0f),
	//大婶
	SUBWOOFER(-3, 0.0f);

	/**
	 * 特效
	 */
	private int pitch = 0;
	private float tempo = 0.0f;
	
	private VoiceEffect(int pitch, float tempo) {
		this.pitch = pitch;
		this.tempo = 0.0f;
	}
	
	public final int getPitch() {
		return pitch;
	}
	
	public final float getTempo() {
		return tempo;
	}
}
