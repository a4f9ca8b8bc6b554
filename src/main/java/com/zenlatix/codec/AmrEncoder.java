package com.zenlatix.codec;

import com.almefen.effect.player.AudioProcessor;

/**
 * Encoder that passes PCM to the native AMR encoder; init must run before setParam, process or
 * release.
 */
public final class AmrEncoder extends AudioProcessor {

	private static int encodeMode = 1;
	private static int encodeFlags = 0;

	private Amrcodec encoder;

	@Override
	public void init() {
		encoder = new Amrcodec();
		// Always passes 0 as flags, so encodeFlags is not used here.
		encoder.encodeInit(encodeMode, 0);
	}

	@Override
	public void setParam(int key, float value) {
		// The key is passed straight through as the sound effect selector.
		encoder.enableSoundTouch(key, value);
	}

	@Override
	public short[] process(short[] pcm, int length, byte[] buf, int size, int vadMode, int samplingRate) {
		// The samplingRate argument goes in the native length slot, and vadMode is ignored.
		return encoder.amrEncode(pcm, 0, buf, size, 0, samplingRate);
	}

	@Override
	public void release() {
		encoder.encodeExit();
		// Cleared so that use after release fails with a null pointer error.
		encoder = null;
	}

}
