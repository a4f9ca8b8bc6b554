package com.taldelor.qplusane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Does what the host runtime does for the tests: initializes an extension, creates its context on
 * an activity, calls its functions by name and collects its status events, running the main looper
 * while it waits for one.
 */
public final class TestHost {
	/** A status event as the host receives it. */
	public static final class Event {
		public final String code;
		public final String level;

		Event(String code, String level) {
			this.code = code;
			this.level = level;
		}

		@Override
		public String toString() {
			return code + " " + level;
		}
	}

	public final FREContext context;
	public final Activity activity;
	private final List<Event> events = new ArrayList<>();

	public TestHost(FREExtension extension) {
		// Same order as the host: initialize, create the context, then give it the activity and
		// listener.
		extension.initialize();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = extension.createContext("");
		context.setActivity(activity);
		// Events may come from any thread, so the list is guarded on each access.
		context.setStatusListener((code, level) -> {
			synchronized (events) {
				events.add(new Event(code, level));
			}
		});
	}

	/** Calls a function of the context; Integer, Boolean and String become FREObjects, an FREObject stays. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg instanceof FREObject) {
				objects[i] = (FREObject) arg;
			} else if (arg instanceof Integer) {
				objects[i] = FREObject.newObject((Integer) arg);
			} else if (arg instanceof Boolean) {
				objects[i] = FREObject.newObject((Boolean) arg);
			} else {
				// Any other type, null included, is cast to String; a different type throws
				// ClassCastException.
				objects[i] = FREObject.newObject((String) arg);
			}
		}
		// A name that is not a function gives a NullPointerException here.
		return context.getFunctions().get(name).call(context, objects);
	}

	/** The value that a call returned: an Integer, Boolean or String, or null. */
	public Object value(String name, Object... args) throws Exception {
		FREObject result = call(name, args);
		return result == null ? null : result.getValue();
	}

	/**
	 * Runs the main looper until an event whose code contains the text arrives, and takes it (and
	 * the events before it) out of the list; null when the time runs out.
	 */
	public Event await(String code, long seconds) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (System.nanoTime() < end) {
			// Tasks posted to the main looper run only when the test idles it; events sent from
			// them would never arrive without this.
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (events) {
				for (int i = 0; i < events.size(); i++) {
					if (events.get(i).code.contains(code)) {
						Event event = events.get(i);
						// Earlier unmatched events are dropped with the match, so later awaits
						// cannot take a stale one.
						events.subList(0, i + 1).clear();
						return event;
					}
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The events received and not yet taken. */
	public List<Event> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}
}
