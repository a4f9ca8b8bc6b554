/*
 * Turns each line from the buffered print stream into a Logger.logLine call at error priority
 * under the given tag; a null tag is rejected.
 */
package com.client.sdk.api.util;

import android.util.Log;

final class LogcatStream extends LineBufferedPrintStream {
	private final int level;
	private final String tag;

	public LogcatStream(int logLevel,String tag) {
		if (tag == null)
			throw new NullPointerException("tag");
		level = Log.ERROR;
		this.tag = tag;
	}

	@Override
	protected final void emitLine(String content) {
		Logger.logLine(level,this.tag, content);
	}
}
