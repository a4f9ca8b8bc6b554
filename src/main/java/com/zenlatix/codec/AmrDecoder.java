/*
 * Decodes frames through the native codec and opens files as AmrInputStream readers; reset creates
 * and initialises a fresh codec, so reset must run before decode.
 */
package com.zenlatix.codec;

import com.almefen.effect.player.AudioDecoder;
import com.almefen.effect.player.EncodedFile;

import java.io.File;
import java.io.FileNotFoundException;

public final class AmrDecoder extends AudioDecoder {

	private Amrcodec codec;

	@Override
	public int decode(byte[] data, short[] samples, int frameCount) {
		return codec.amrDecode(data, samples, frameCount, 0);
	}

	@Override
	public EncodedFile open(File file, String mode, boolean growing) throws FileNotFoundException {
		return new AmrInputStream(file, mode, growing);
	}

	@Override
	public void reset() {
		codec = new Amrcodec();
		codec.decodeInit();
	}

}
