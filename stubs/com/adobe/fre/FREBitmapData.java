// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

import java.nio.ByteBuffer;

/** A bitmap handed in by the host: width x height pixels as 32-bit BGRA. */
public class FREBitmapData extends FREObject {
	private final int width;
	private final int height;
	private final ByteBuffer bits;
	private boolean acquired;

	/** Host side: bgra holds width * height * 4 bytes, B, G, R, A for each pixel. */
	public FREBitmapData(int width, int height, byte[] bgra) {
		super(null);
		this.width = width;
		this.height = height;
		this.bits = ByteBuffer.wrap(bgra);
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = true;
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = false;
	}

	public int getWidth() throws FREInvalidObjectException, FREWrongThreadException {
		return width;
	}

	public int getHeight() throws FREInvalidObjectException, FREWrongThreadException {
		return height;
	}

	public ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException {
		if (!acquired) {
			throw new IllegalStateException("not acquired");
		}
		bits.rewind();
		return bits;
	}
}
