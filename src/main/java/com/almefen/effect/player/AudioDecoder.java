package com.almefen.effect.player;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class AudioDecoder {

	/**
	 * @param in
	 *            编码帧数据
	 * @param out
	 *            解码后的音频数据
	 * @param frameCount
	 *            帧数
	 */
	public abstract int decode(byte[] in, short[] out, int frameCount);

	public abstract EncodedFile open(File file, String mode,
			boolean growing) throws FileNotFoundException;

	public abstract void reset();

	/** 构造函数 */
	public AudioDecoder() {
		// reset() runs inside this constructor, before subclass field initialisers, so overrides
		// must not depend on their own fields.
		reset();
	}

}
