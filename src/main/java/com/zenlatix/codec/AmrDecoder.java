package com.zenlatix.codec;

import com.almefen.effect.player.AudioDecoder;
import com.almefen.effect.player.EncodedFile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Decoder for AMR files; a new native decoder is created on each reset, so reset must run before
 * decode.
 */
public final class AmrDecoder extends AudioDecoder {

	private Amrcodec codec;

	@Override
	public int decode(byte[] data, short[] samples, int length) {
		// The caller's length goes in the offset slot and zero in the length slot, so argument
		// order matters if this call is changed.
		return codec.amrDecode(data, samples, length, 0);
	}

	@Override
	public EncodedFile open(File file, String name, boolean autoSeek) throws FileNotFoundException {
		return new AmrInputStream(file, name, autoSeek);
	}

	@Override
	public void reset() {
		// Replaces the codec without calling decodeExit on the previous one.
		codec = new Amrcodec();
		codec.decodeInit();
	}

}
