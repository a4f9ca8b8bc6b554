// Stand-in for the host runtime's Java API (com.adobe.fre): the host that loads this library cannot run here.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * A context created by an FREExtension. The host hands it its activity (setActivity) and receives
 * its status events through the listener it sets (setStatusListener).
 */
public abstract class FREContext {
	/** What the host does with a status event. */
	public interface StatusListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusListener statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Host side: the activity that the context runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Host side: where status events go. */
	public void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	/** Hands the event to the host; it may be called from any thread. */
	public void dispatchStatusEventAsync(String code, String level) {
		// Runs the listener at once on the calling thread; AIR queues it.
		StatusListener listener = statusListener;
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}
}
