/*
 * Holds one block of 16-bit audio samples, its valid length and an end flag.
 */
package com.chat.sdk.core.audio;

public final class AudioFrame {
	public short[] samples;
	public boolean ended = false;
	public int length;

	public AudioFrame() {
	}

	public AudioFrame(short[] buffer, int offset, int readSize) {
		this.samples = buffer;
		this.length = readSize;
	}
}
