package com.taldelor.qplusane;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for the tests: AudioRecords made after install() read the given 16-bit samples
 * one after another, then 0 once they run out or the record is stopped. Robolectric's resetter
 * puts the default source back after each test.
 */
public final class Microphone {
	private Microphone() {
	}

	/** Feeds the samples, once, to the AudioRecords made from now on. */
	public static void install(short[] samples) {
		// One shared cursor for every record and read; the lock below keeps two reads from taking
		// the same samples.
		int[] position = new int[1];
		// Robolectric asks the provider for a source on every read.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					return 0;
				}
				synchronized (position) {
					// After the last sample, count is 0, so reads return 0 instead of failing.
					int count = Math.min(size, samples.length - position[0]);
					System.arraycopy(samples, position[0], data, offset, count);
					position[0] += count;
					return count;
				}
			}
		});
	}

	/** A sine tone of the frequency in Hz, ms milliseconds long, at 8000 samples a second. */
	public static short[] tone(double hz, int ms) {
		// 8000 Hz means 8 samples a millisecond: 1200 ms gives 9600.
		short[] samples = new short[8 * ms];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (10000 * Math.sin(2 * Math.PI * hz * i / 8000));
		}
		return samples;
	}
}
