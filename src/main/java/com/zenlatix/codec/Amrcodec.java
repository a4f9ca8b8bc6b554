/*
 * Declares the native codec entry points. The static block loads the library named amr when the
 * class is initialised, so if the library is missing the class fails on first use rather than on
 * each call.
 */
package com.zenlatix.codec;

public class Amrcodec {

	public native int decodeInit();

	public native int decodeExit();

	public native int amrDecode(byte[] inputFrame, short[] outputShorts, int frameCount, int unused);

	public native int encodeInit(int mode, int flags);

	public native int encodeExit();

	public native void enableSoundTouch(int pitch, float tempo);

	public native void disableSoundTouch();

	public native int doSoundTouch(short[] input, int offset, short[] output, int len);

	public native short[] amrEncode(short[] raw, int offset, byte[] output, int count, int flags, int last);

	static {
		System.loadLibrary("amr");
	}
}
