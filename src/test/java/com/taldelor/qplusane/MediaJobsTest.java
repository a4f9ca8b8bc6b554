package com.taldelor.qplusane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioRecord;

import com.adobe.fre.FREBitmapData;
import com.almefen.effect.player.AmrRecorder;
import com.almefen.effect.player.UploadQueue;
import com.app.client.net.packet.Command;
import com.app.client.net.packet.response.FilePacket;
import com.app.client.net.packet.response.RankPacket;
import com.app.client.net.packet.response.SessionPacket;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.chat.sdk.core.types.MessageKind;
import com.client.sdk.api.net.packet.TimedLongPacket;
import com.client.sdk.api.net.packet.TypedBytesPacket;
import com.sun.net.httpserver.HttpServer;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Pictures, voice messages and downloads through the chat extension against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.class)
public class MediaJobsTest {
	private ChatFixture chat;
	private Peer bob;

	@Before
	public void setUp() throws Exception {
		chat = new ChatFixture();
		// Every test starts with alice logged in through the extension and bob as a raw peer who
		// sees the packets sent to him.
		chat.login("alice");
		bob = Peer.login(chat.server.getLoginPort(), ChatFixture.APP_KEY, "bob");
	}

	@After
	public void tearDown() throws Exception {
		bob.close();
		// stopVoice, then up to 5 s for the recorder to become free. Otherwise a recording left
		// running would make the next test's startVoice find the recorder busy.
		chat.host.call("stopVoice");
		long end = System.nanoTime() + 5_000_000_000L;
		while (!AmrRecorder.isAvailable() && System.nanoTime() < end) {
			Thread.sleep(10);
		}
		chat.close();
	}

	/** A 40x30 picture of one colour as the host hands it in: BGRA bytes. */
	private static FREBitmapData picture() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		int[] pixels = new int[40 * 30];
		bitmap.getPixels(pixels, 0, 40, 0, 0, 40, 30);
		ByteBuffer bgra = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int pixel : pixels) {
			bgra.putInt(pixel);
		}
		return new FREBitmapData(40, 30, bgra.array());
	}

	private void bothInRoom(int room) throws Exception {
		// bob's entry is confirmed (result 0) before alice enters, so he is in the room for her
		// messages.
		bob.send(((TimedLongPacket) Command.C2U_REQ_ENTER_ROOM.create()).writeTimedLong(room));
		assertEquals(0, bob.await(RankPacket.class).getResult());
		chat.enterRoom(room);
	}

	/** The bytes the stand-in HTTP API serves under a URL, fetched as alice; posts the form when not null. */
	private static byte[] fetch(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("UID", "alice");
		// The key is taken from MessageUtils as the extension holds it, so the request comes from
		// alice's session.
		connection.setRequestProperty("UKEY", MessageUtils.userKey);
		connection.setReadTimeout(10000);
		// setDoOutput turns the request into a POST carrying the form.
		if (form != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Checks a sent picture from its onSendMessage: the send succeeded, the server holds the uploaded
	 * file under its resURL, and the content the other user got is that URL and the thumbnail.
	 */
	private void checkPicture(JSONObject result, int kind, byte[] content) throws Exception {
		assertTrue(result.getBoolean("isSuccessful"));
		JSONObject media = result.getJSONObject("message").getJSONObject("mediaObject");
		String url = media.getString("resURL");
		assertTrue(url, url.startsWith(chat.server.getBaseUrl()));
		// The server's copy must equal the local file at resPath byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(media.getString("resPath")).toPath()), fetch(url, null));

		assertEquals(MessageKind.EMT_PICEX.ordinal(), kind);
		// The content is the URL with a length prefix, then the thumbnail, which keeps the 40x30
		// size.
		assertEquals(url, MessageUtils.readPrefixedString(content));
		byte[] thumbnail = MessageUtils.extractPayload(content);
		Bitmap decoded = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
	}

	@Test
	public void sendPictureToRoomReachesTheOtherMember() throws Exception {
		bothInRoom(1);
		// The message comes back as JSON at once: type 2, with the room as text in receiverID. The
		// outcome comes later in onSendMessage.
		JSONObject sent = new JSONObject((String) chat.host.value("sendPictureToRoom", 1, picture()));
		assertEquals(2, sent.getInt("type"));
		assertEquals("1", sent.getString("receiverID"));
		JSONObject result = new JSONObject(chat.host.await("QPlusEventRoom::onSendMessage", 10).level);
		FilePacket got = bob.await(FilePacket.class);
		assertEquals("alice", new String(got.getSender(), StandardCharsets.UTF_8));
		checkPicture(result, got.getKind(), got.getContent());
		chat.host.call("leaveRoom", 1);
	}

	@Test
	public void aPictureUploadTheServerRefusesFailsOnce() throws Exception {
		// Uploads go under a path the server does not serve, so they are refused.
		MessageUtils.apiBaseUrl = chat.server.getBaseUrl() + "missing/";
		chat.host.call("sendPictureToUser", "bob", picture());
		JSONObject result = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level);
		assertFalse(result.getBoolean("isSuccessful"));
		// Exactly one failed onSendMessage; a second within 1 s fails the test.
		assertNull(chat.host.await("QPlusEventSingleChat::onSendMessage", 1));
	}

	@Test
	public void sendPictureToUserReachesThePeer() throws Exception {
		JSONObject sent = new JSONObject((String) chat.host.value("sendPictureToUser", "bob", picture()));
		assertEquals(2, sent.getInt("type"));
		assertEquals("bob", sent.getString("receiverID"));
		JSONObject result = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level);
		SessionPacket got = bob.await(SessionPacket.class);
		assertEquals("alice", new String(got.getSender(), StandardCharsets.UTF_8));
		checkPicture(result, got.getKind(), got.getContent());
	}

	/**
	 * Follows a voice message from onStartVoice to onSendMessage and checks what the other user got
	 * (kind, content: nickname length, nickname, duration / 20, resID). Returns the sent message.
	 */
	private JSONObject checkVoice(String events, int kind, byte[] content, String extra) throws Exception {
		assertNotNull(chat.host.await(events + "::onStartVoice", 10));
		assertNotNull(chat.host.await(events + "::onRecording", 10));
		assertNotNull(chat.host.await(events + "::onStopVoice", 10));
		JSONObject result = new JSONObject(chat.host.await(events + "::onSendMessage", 10).level);
		assertTrue(result.getBoolean("isSuccessful"));
		JSONObject message = result.getJSONObject("message");
		assertEquals(3, message.getInt("type"));
		assertEquals(extra, message.getString("extraInfo"));
		JSONObject media = message.getJSONObject("mediaObject");

		assertEquals(MessageKind.EMT_VOICEFILE_EX.ordinal(), kind);
		byte[] name = extra.getBytes(StandardCharsets.UTF_8);
		// Content layout: nickname length (2 bytes, low first), nickname, duration / 20 (2 bytes),
		// then resID to the end. "from alice" with 1200 ms gives 0A 00, 10 bytes, 3C 00, then
		// resID.
		assertEquals(name.length, MessageUtils.readShortLE(content[0], content[1]));
		assertArrayEquals(name, Arrays.copyOfRange(content, 2, 2 + name.length));
		assertEquals(media.getInt("duration") / 20, MessageUtils.readShortLE(content[2 + name.length], content[3 + name.length]));
		assertEquals(media.getString("resID"),
				new String(content, 4 + name.length, content.length - 4 - name.length, StandardCharsets.UTF_8));
		return message;
	}

	@Test
	public void startVoiceToRoomSendsTheRecording() throws Exception {
		bothInRoom(1);
		// 1200 ms of tone, the duration the sent message must report.
		Microphone.install(Microphone.tone(440, 1200));
		// Arguments: room 1, effect 0, and "from alice" as the extraInfo that goes out as the
		// nickname.
		assertEquals(true, chat.host.value("startVoiceToRoom", 1, 0, "from alice"));
		FilePacket got = bob.await(FilePacket.class);
		JSONObject message = checkVoice("QPlusEventRoom", got.getKind(), got.getContent(), "from alice");
		assertEquals(1200, message.getJSONObject("mediaObject").getInt("duration"));
		chat.host.call("leaveRoom", 1);
	}

	@Test
	public void startVoiceToUserSendsTheRecording() throws Exception {
		Microphone.install(Microphone.tone(440, 1200));
		assertEquals(true, chat.host.value("startVoiceToUser", "bob", 1));
		SessionPacket got = bob.await(SessionPacket.class);
		checkVoice("QPlusEventSingleChat", got.getKind(), got.getContent(), "");
	}

	@Test
	public void aPictureAndAVoiceFromThePeerCarryTheirResources() throws Exception {
		byte[] url = "http://127.0.0.1/photo/p.jpg".getBytes(StandardCharsets.UTF_8);
		byte[] thumbnail = {1, 2, 3};
		// Picture content made by hand: 1 length byte, the 28-byte URL, a 2-byte thumbnail length
		// and 3 bytes, 34 bytes in all.
		ByteBuffer picture = ByteBuffer.allocate(3 + url.length + thumbnail.length).order(ByteOrder.LITTLE_ENDIAN);
		picture.put((byte) url.length).put(url).putShort((short) thumbnail.length).put(thumbnail);
		bob.send(((TypedBytesPacket) Command.C2U_REQ_SHORT_MSG.create()).writeTypedBytes("alice", MessageKind.EMT_PICEX,
				picture.array()));
		JSONObject media = new JSONObject(chat.host.await("QPlusEventSingleChat::onReceiveMessage", 10).level)
				.getJSONObject("message").getJSONObject("mediaObject");
		assertEquals("http://127.0.0.1/photo/p.jpg", media.getString("resURL"));
		// The received thumbnail is written to the file at thumbPath.
		assertArrayEquals(thumbnail, Files.readAllBytes(new File(media.getString("thumbPath")).toPath()));

		// 2 + 2 + 2 + 4 = 10 bytes. The duration field 60 times 20 gives the 1200 ms checked
		// below.
		ByteBuffer voice = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
		voice.putShort((short) 2).put("hi".getBytes(StandardCharsets.UTF_8)).putShort((short) 60)
				.put("f00d".getBytes(StandardCharsets.UTF_8));
		bob.send(((TypedBytesPacket) Command.C2U_REQ_SHORT_MSG.create()).writeTypedBytes("alice", MessageKind.EMT_VOICEFILE_EX,
				voice.array()));
		JSONObject message = new JSONObject(chat.host.await("QPlusEventSingleChat::onReceiveMessage", 10).level)
				.getJSONObject("message");
		assertEquals(3, message.getInt("type"));
		assertEquals("hi", message.getString("extraInfo"));
		assertEquals("f00d", message.getJSONObject("mediaObject").getString("resID"));
		assertEquals(1200, message.getJSONObject("mediaObject").getInt("duration"));
	}

	@Test
	public void aVoiceUploadIsNotReportedSentWhenItsLengthCannotBeHad() throws Exception {
		// An HTTP API that takes a first chunk, then answers every length query with 500.
		HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers with the same FileID body, but only paths ending in UploadFile get
		// 200.
		api.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = "{\"FileID\":\"f1\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("UploadFile") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		api.start();
		MessageUtils.apiBaseUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
		// Ten frames of a recording still being written: no end marker yet.
		File file = new File(chat.host.activity.getCacheDir(), "recording.amr");
		// 140 bytes with 0x0C at every 14th byte, making ten frames and no end marker.
		byte[] frames = new byte[140];
		for (int i = 0; i < frames.length; i += 14) {
			frames[i] = 0x0C;
		}
		Files.write(file.toPath(), frames);
		VoiceMessage message = new VoiceMessage();
		message.setFile(file);
		BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(1);
		UploadQueue.getInstance().enqueue(message, (ok, voice) -> results.add(ok));
		try {
			// The callback must report false within 20 s. A timeout gives null, which fails the
			// assert as well.
			assertEquals(false, results.poll(20, TimeUnit.SECONDS));
		} finally {
			api.stop(0);
		}
	}

	@Test
	public void anEffectOutOfRangeReturnsNull() throws Exception {
		// Effects 99 and -1 are out of range. Both calls return null.
		assertNull(chat.host.value("startVoiceToRoom", 1, 99, ""));
		assertNull(chat.host.value("startVoiceToUser", "bob", -1));
	}

	@Test
	public void stopVoiceEndsARecordingThatIsSent() throws Exception {
		// A speaker who goes on until stopped: 0.1 s of tone a read, in real time.
		short[] tone = Microphone.tone(440, 100);
		// Recording runs in real time until stopVoice. Each read sleeps 100 ms and gives up to 100
		// ms of tone, and returns 0 once the record is stopped.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					return 0;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return 0;
				}
				System.arraycopy(tone, 0, data, offset, Math.min(size, tone.length));
				return Math.min(size, tone.length);
			}
		});
		assertEquals(true, chat.host.value("startVoiceToUser", "bob", 0));
		assertNotNull(chat.host.await("QPlusEventSingleChat::onStartVoice", 10));
		chat.host.call("stopVoice");
		assertNotNull(chat.host.await("QPlusEventSingleChat::onStopVoice", 5));
		JSONObject result = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level);
		assertTrue(result.getBoolean("isSuccessful"));
		JSONObject media = result.getJSONObject("message").getJSONObject("mediaObject");
		// The time between start and stop, with slack for the waits above.
		assertTrue(media.toString(), media.getInt("duration") >= 1000 && media.getInt("duration") < 3000);
		// The upload began while recording: the server holds all the frames (the file less its end marker).
		byte[] recorded = Files.readAllBytes(new File(media.getString("resPath")).toPath());
		// The server's file is the local recording less its last 5 bytes, the end marker. This
		// only holds if the frames were uploaded while recording went on.
		assertArrayEquals(Arrays.copyOf(recorded, recorded.length - 5),
				fetch(chat.server.getBaseUrl() + "GetFile", "FileID=" + media.getString("resID")));
		assertEquals(MessageKind.EMT_VOICEFILE_EX.ordinal(), bob.await(SessionPacket.class).getKind());
	}

	@Test
	public void anotherVoiceBeforeStopVoiceFindsTheRecorderBusy() throws Exception {
		Microphone.install(Microphone.tone(440, 1200));
		chat.host.call("startVoiceToUser", "bob", 0);
		assertNotNull(chat.host.await("QPlusEventSingleChat::onSendMessage", 10));
		// The first recording holds the recorder until stopVoice. A second start returns false and
		// reports error 1.
		assertEquals(false, chat.host.value("startVoiceToUser", "bob", 0));
		assertEquals("{\"error\":1}", chat.host.await("QPlusEventSingleChat::onRecordError", 5).level);
	}

	@Test
	public void downloadResourceOfAVoiceGivesAFileThatPlays() throws Exception {
		Microphone.install(Microphone.tone(440, 1200));
		chat.host.call("startVoiceToUser", "bob", 0);
		JSONObject sent = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level)
				.getJSONObject("message").getJSONObject("mediaObject");
		// Frees the recorder before the download and the playback.
		chat.host.call("stopVoice");

		File file = new File(chat.host.activity.getCacheDir(), "voice.amr");
		// Type 3 takes the resID, not a URL. The final false is passed as given.
		assertEquals(true, chat.host.value("downloadResource", 3, sent.getString("resID"), file.getAbsolutePath(), false));
		assertNotNull(chat.host.await("onProgressUpdate", 10));
		JSONObject got = new JSONObject(chat.host.await("onGetRes", 10).level);
		assertTrue(got.getBoolean("isSuccessful"));
		assertEquals(3, got.getInt("resType"));
		assertEquals(file.getAbsolutePath(), got.getString("resPath"));
		assertArrayEquals(Files.readAllBytes(new File(sent.getString("resPath")).toPath()), Files.readAllBytes(file.toPath()));

		assertEquals(true, chat.host.value("startPlayVoice", file.getAbsolutePath()));
		assertNotNull(chat.host.await("QPlusEventPlayback::onPlayStart", 5));
		// Playback of the downloaded file must end by itself within 10 s.
		assertNotNull(chat.host.await("QPlusEventPlayback::onPlayStop", 10));
	}

	@Test
	public void downloadResourceOfAPictureFetchesItsUrl() throws Exception {
		chat.host.call("sendPictureToUser", "bob", picture());
		JSONObject sent = new JSONObject(chat.host.await("QPlusEventSingleChat::onSendMessage", 10).level)
				.getJSONObject("message").getJSONObject("mediaObject");

		File file = new File(chat.host.activity.getCacheDir(), "picture.jpg");
		assertEquals(true, chat.host.value("downloadResource", 2, sent.getString("resURL"), file.getAbsolutePath(), true));
		JSONObject got = new JSONObject(chat.host.await("onGetRes", 10).level);
		assertTrue(got.getBoolean("isSuccessful"));
		assertEquals(2, got.getInt("resType"));
		assertArrayEquals(Files.readAllBytes(new File(sent.getString("resPath")).toPath()), Files.readAllBytes(file.toPath()));

		// The same URL asked for with type 1 is refused with false.
		assertEquals(false, chat.host.value("downloadResource", 1, sent.getString("resURL"), file.getAbsolutePath(), true));
	}
}
