import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.taldelor.qplusane.Microphone;
import com.taldelor.qplusane.Speaker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run from a script (see README, "Host example"):
 * mvn -q test -Dtest=AirHost -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Speaker.class)
public class AirHost {
	/**
	 * Codes of status events not yet consumed by a wait. The list is its own lock because the
	 * status listener and await both change it.
	 */
	private final List<String> events = new ArrayList<>();
	/** The last value of each field of the status events' JSON, for $NAME arguments. */
	private static final Map<String, Object> fields = new ConcurrentHashMap<>();
	private Activity activity;
	private FREContext context;

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output to stdout, so native log lines print among the script's
		// own output.
		ShadowLog.stream = System.out;
		String script = System.getProperty("script");
		// Without -Dscript the run fails at once rather than doing nothing.
		if (script == null) {
			throw new IllegalArgumentException("name the script with -Dscript=FILE");
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(script))) {
			List<String> words = split(line);
			if (!words.isEmpty()) {
				step(words.get(0), words.subList(1, words.size()));
			}
			// The looper is idled after every line, even a blank or comment-only one, so work
			// posted by a call runs before the next line.
			idle();
		}
	}

	private void step(String name, List<String> args) throws Exception {
		switch (name) {
			case "extension":
				// The class named in the script needs a no-argument constructor.
				FREExtension extension = (FREExtension) Class.forName(args.get(0))
						.getDeclaredConstructor().newInstance();
				extension.initialize();
				context = extension.createContext("");
				context.setActivity(activity);
				context.setStatusListener((code, level) -> {
					System.out.println("event " + code + " " + level);
					try {
						// A level that is not a JSON object adds no fields, but its code is still
						// recorded below.
						remember(new JSONObject(level));
					} catch (JSONException e) {
						// not a JSON object
					}
					synchronized (events) {
						events.add(code);
					}
				});
				break;
			case "wait":
				// "wait TEXT [SECONDS]": for example, "wait ready" waits up to 30 seconds.
				int seconds = args.size() > 1 ? Integer.parseInt(args.get(1)) : 30;
				if (!await(args.get(0), seconds)) {
					System.out.println("wait " + args.get(0) + ": no such event in " + seconds + " s");
				}
				break;
			case "mic":
				short[] samples = wavSamples(args.get(0));
				Microphone.install(samples);
				System.out.println("mic -> " + samples.length + " samples");
				break;
			default:
				// A function line that comes before any "extension" line fails here because
				// context is still null.
				FREFunction function = context.getFunctions().get(name);
				if (function == null) {
					System.out.println(name + ": no such function");
					return;
				}
				FREObject[] objects = new FREObject[args.size()];
				for (int i = 0; i < objects.length; i++) {
					objects[i] = object(args.get(i));
				}
				FREObject result = function.call(context, objects);
				System.out.println(name + " -> " + (result == null ? null : result.getValue()));
		}
	}

	/** Runs the main looper until an event whose code contains the text arrives. */
	private boolean await(String text, int seconds) throws InterruptedException {
		// Because the loop is do-while, a wait of 0 seconds still checks once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		do {
			idle();
			synchronized (events) {
				for (int i = 0; i < events.size(); i++) {
					if (events.get(i).contains(text)) {
						// Drops the match and every earlier event, so a later wait cannot match
						// anything that arrived before this one.
						events.subList(0, i + 1).clear();
						return true;
					}
				}
			}
			// Short pause between checks so events from other threads can come in.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void remember(JSONObject json) {
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			// Keys are flattened across nesting, so a nested key overwrites an outer one of the
			// same name seen earlier.
			fields.put(key, value);
			if (value instanceof JSONObject) {
				remember((JSONObject) value);
			}
		}
	}

	/** A whole number, true/false, @FILE (a bitmap), $NAME (an event's field), "quoted" or any other word (a String). */
	private static FREObject object(String word) throws Exception {
		// $ and quotes are tested before numbers, so "$1" and "\"7\"" stay strings.
		if (word.startsWith("$")) {
			Object value = fields.get(word.substring(1));
			if (value == null) {
				throw new IllegalArgumentException("no status event has had a field " + word.substring(1));
			}
			// Every field value is passed as a String, whatever its JSON type.
			return FREObject.newObject(String.valueOf(value));
		}
		if (word.startsWith("\"")) {
			// split always ends a word that starts with a quote on its closing quote, so this
			// strips both. "\"\"" gives the empty string.
			return FREObject.newObject(word.substring(1, word.length() - 1));
		}
		if (word.matches("-?\\d+")) {
			// A value outside the int range, such as 99999999999, throws NumberFormatException.
			return FREObject.newObject(Integer.parseInt(word));
		}
		if (word.equals("true") || word.equals("false")) {
			return FREObject.newObject(Boolean.parseBoolean(word));
		}
		if (word.startsWith("@")) {
			Bitmap bitmap = BitmapFactory.decodeFile(word.substring(1));
			if (bitmap == null) {
				throw new IllegalArgumentException("cannot decode " + word);
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Each pixel takes 4 bytes: a 3x2 bitmap needs 24.
			ByteBuffer bgra = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
			for (int pixel : pixels) {
				bgra.putInt(pixel); // ARGB read little-endian is B, G, R, A
			}
			return new FREBitmapData(width, height, bgra.array());
		}
		return FREObject.newObject(word);
	}

	/** The words of a line up to a #; "..." is one word (its quotes kept) and may hold spaces. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			// A # ends the line only where a word would start. In "a#b" it stays part of the word.
			if (c == '#') {
				break;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else {
				int end;
				if (c == '"') {
					// The word ends right after the closing quote, so "\"a b\"c" splits into "\"a
					// b\"" and "c".
					end = line.indexOf('"', i + 1) + 1;
					if (end == 0) {
						throw new IllegalArgumentException("unclosed quote: " + line);
					}
				} else {
					end = i;
					while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
						end++;
					}
				}
				words.add(line.substring(i, end));
				i = end;
			}
		}
		return words;
	}

	/** The samples of an 8 kHz 16-bit mono WAV file. */
	private static short[] wavSamples(String file) throws Exception {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
		// Skips the 12-byte RIFF header before the first chunk.
		wav.position(12);
		while (wav.remaining() >= 8) {
			String id = new String(new byte[] {wav.get(), wav.get(), wav.get(), wav.get()}, "US-ASCII");
			int size = wav.getInt();
			if (id.equals("fmt ")) {
				// Absolute reads at +2, +4 and +14 from the chunk body leave the position at the
				// body start, so the skip below still lands on the next chunk.
				int channels = wav.getShort(wav.position() + 2);
				int rate = wav.getInt(wav.position() + 4);
				int bits = wav.getShort(wav.position() + 14);
				if (channels != 1 || rate != 8000 || bits != 16) {
					throw new IllegalArgumentException(file + " is not 8 kHz 16-bit mono");
				}
			} else if (id.equals("data")) {
				// Clamped to the bytes actually present. An odd byte count drops its last byte.
				short[] samples = new short[Math.min(size, wav.remaining()) / 2];
				// The short view keeps the buffer's little-endian order.
				wav.asShortBuffer().get(samples);
				return samples;
			}
			// Chunks are padded to an even length: a size of 5 skips 6 bytes.
			wav.position(wav.position() + size + (size & 1));
		}
		throw new IllegalArgumentException(file + " has no data chunk");
	}
}
