package com.taldelor.qplusane;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes short samples without a trace and plays at rate 0: this one
 * hands them on as bytes to its data listeners, takes as long as they last at 8000 Hz and
 * plays at its sample rate, like a speaker.
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		ByteBuffer bytes = ByteBuffer.allocate(2 * size).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		try {
			// size / 8 ms: 8000 samples take 1000 ms, so stopPlayVoice can land mid-playback.
			Thread.sleep(size / 8);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The byte count from native_write_byte is halved, since the caller counts shorts.
		return native_write_byte(bytes.array(), 0, 2 * size, format, blocking) / 2;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return 8000;
	}
}
