/*
 * Encodes PCM samples through the native codec. init creates and initialises the encoder, setParam
 * and process use it, and release shuts it down and drops it, so a call before init or after
 * release fails.
 */
package com.zenlatix.codec;

import com.almefen.effect.player.AudioProcessor;

public final class AmrEncoder extends AudioProcessor {

	/**
	 * Static, so every encoder instance starts with the same mode and flags.
	 */
	private static int encodeMode = 1;
	private static int encodeFlags = 0;

	private Amrcodec encoder;

	@Override
	public void init() {
		encoder = new Amrcodec();
		encoder.encodeInit(encodeMode, encodeFlags);
	}

	@Override
	public void setParam(int pitch, float tempo) {
		// The pitch is in semitones.
		encoder.enableSoundTouch(pitch, tempo);
	}

	@Override
	public short[] process(short[] pcm, int offset, byte[] output, int count, int flags, int last) {
		// offset and flags are ignored.
		return encoder.amrEncode(pcm, 0, output, count, 0, last);
	}

	@Override
	public void release() {
		encoder.encodeExit();
		encoder = null;
	}

}
