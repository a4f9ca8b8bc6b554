package com.taldelor.qplusane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.almefen.effect.VoiceEffect;
import com.almefen.effect.player.AmrRecorder;
import com.almefen.effect.player.RecordListener;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.chat.session.ChatType;
import com.client.sdk.api.util.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Voice recording (AmrRecorder with the microphone stand-in) and playback through the chat
 * extension's startPlayVoice and stopPlayVoice, on the native AMR codec.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.class)
public class VoiceCodecTest {

	/** What a recording reported to its listener. */
	static final class Recording implements RecordListener {
		/**
		 * record() waits on this latch; onFinished is the only listener call that counts it down.
		 */
		final CountDownLatch finished = new CountDownLatch(1);
		VoiceMessage message;
		boolean minReached;
		boolean tooShort;

		@Override
		public void onFinished(VoiceMessage message) {
			this.message = message;
			finished.countDown();
		}

		@Override
		public void onMinDurationReached(VoiceMessage message) {
			minReached = true;
		}

		@Override
		public void onProgress(VoiceMessage message, int writtenBytes, int duration) {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onTooShort() {
			tooShort = true;
		}
	}

	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Speaker hands each write here as little-endian bytes; writes may come from the playback
	 * thread, hence the lock.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speakerListener = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener(speakerListener);
	}

	@After
	public void tearDown() {
		// The listener list is static: it must be removed here, or it keeps collecting during
		// later tests.
		ShadowAudioTrack.removeAudioDataListener(speakerListener);
	}

	/** Records the samples as a room voice message does, with the effect's pitch and tempo. */
	private static Recording record(short[] samples, VoiceEffect effect) throws InterruptedException {
		// Installed before the recorder is made, so its AudioRecord reads these samples.
		Microphone.install(samples);
		AmrRecorder recorder = new AmrRecorder(ChatType.RoomChat, RuntimeEnvironment.getApplication(),
				effect.getPitch(), effect.getTempo());
		Recording recording = new Recording();
		recorder.setListener(recording);
		assertTrue(recorder.start());
		assertTrue(recording.finished.await(10, TimeUnit.SECONDS));
		// The recorder hands its slot back on its own thread, after the writer may have finished.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (!AmrRecorder.isAvailable() && System.nanoTime() < end) {
			Thread.sleep(5);
		}
		return recording;
	}

	private TestHost startPlaying(File file) throws Exception {
		TestHost host = new TestHost(new QPlusAPIExtension());
		assertEquals(true, host.value("startPlayVoice", file.getAbsolutePath()));
		assertNotNull(host.await("QPlusEventPlayback::onPlayStart", 5));
		return host;
	}

	private short[] playedSamples() {
		synchronized (played) {
			short[] samples = new short[played.size() / 2];
			ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
			return samples;
		}
	}

	/** The frequency of a tone, from its upward zero crossings, leaving out its first and last 0.1 s. */
	private static double frequency(short[] samples) {
		int crossings = 0;
		// Leaves out 800 samples (0.1 s) at each end; the span checked holds length - 1601
		// intervals, e.g. 7999 of 9600 samples, so 440 crossings there give 440 Hz.
		for (int i = 801; i < samples.length - 800; i++) {
			if (samples[i - 1] < 0 && samples[i] >= 0) {
				crossings++;
			}
		}
		return crossings * 8000.0 / (samples.length - 1601);
	}

	private double playedFrequency(File file) throws Exception {
		played.reset();
		TestHost host = startPlaying(file);
		assertNotNull(host.await("QPlusEventPlayback::onPlayStop", 10));
		return frequency(playedSamples());
	}

	@Test
	public void startPlayVoicePlaysARecordedTone() throws Exception {
		File file = record(Microphone.tone(440, 1200), VoiceEffect.DEFAULT).message.getFile();
		assertEquals(440, playedFrequency(file), 10);
		// 1200 ms at 8 samples a millisecond: every recorded sample is played back, 9600 in all.
		assertEquals(1200 * 8, playedSamples().length);
		file.delete();
	}

	@Test
	public void stopPlayVoiceEndsThePlayback() throws Exception {
		File file = record(Microphone.tone(440, 3000), VoiceEffect.DEFAULT).message.getFile();
		TestHost host = startPlaying(file);
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (playedSamples().length == 0 && System.nanoTime() < end) {
			Thread.sleep(5);
		}
		host.call("stopPlayVoice");
		assertNotNull(host.await("QPlusEventPlayback::onPlayStop", 2));
		// Less than half of the 3000 ms tone, 12000 samples, may have played.
		assertTrue(playedSamples().length < 3000 * 8 / 2);
		file.delete();
	}

	@Test
	public void aRecordingIsWholeFramesAndTheEndMarker() throws Exception {
		Recording recording = record(Microphone.tone(440, 1200), VoiceEffect.DEFAULT);
		byte[] bytes = Files.readAllBytes(recording.message.getFile().toPath());
		// The file is 14-byte frames, each starting 0x0C, then five marker bytes at the end; 1200
		// ms gives 60 frames of 20 ms.
		int frames = (bytes.length - 5) / 14;
		for (int i = 0; i < frames; i++) {
			assertEquals(0x0C, bytes[14 * i]);
		}
		assertEquals(14 * frames + 5, bytes.length);
		assertArrayEquals("#!AMR".getBytes(), Arrays.copyOfRange(bytes, bytes.length - 5, bytes.length));
		assertEquals(60, frames);
		assertEquals(20 * frames, recording.message.getDuration());
		assertTrue(recording.minReached);
		recording.message.getFile().delete();
	}

	@Test
	public void aPitchedEffectChangesThePitch() throws Exception {
		File plain = record(Microphone.tone(440, 1200), VoiceEffect.DEFAULT).message.getFile();
		File baby = record(Microphone.tone(440, 1200), VoiceEffect.BABY).message.getFile();
		double ratio = playedFrequency(baby) / playedFrequency(plain);
		// Expected ratio is four semitones up: 2^(4/12) ≈ 1.26, so 440 Hz becomes about 554 Hz.
		assertEquals(Math.pow(2, 4 / 12.0), ratio, 0.05);
		plain.delete();
		baby.delete();
	}

	@Test
	public void aRecordingUnderOneSecondIsTooShortAndRemoved() throws Exception {
		// 900 ms is under the one-second minimum, so the file must be gone and
		// onMinDurationReached never called.
		Recording recording = record(Microphone.tone(440, 900), VoiceEffect.DEFAULT);
		assertTrue(recording.tooShort);
		assertFalse(recording.minReached);
		assertFalse(recording.message.getFile().exists());
	}

	@Test
	public void aRecordingWhoseFileCannotBeMadeStillFinishes() throws Exception {
		// A plain file where the recordings' folder belongs.
		File folder = StorageDirs.getRoomDir();
		for (File old : folder.listFiles()) {
			old.delete();
		}
		folder.delete();
		assertTrue(folder.createNewFile());
		try {
			Recording recording = record(Microphone.tone(440, 1200), VoiceEffect.DEFAULT);
			// A recording that cannot be written is reported as too short, yet onFinished still
			// comes.
			assertTrue(recording.tooShort);
			assertFalse(recording.message.getFile().exists());
		} finally {
			// Removes the plain file so later tests can make the folder again.
			folder.delete();
		}
	}
}
