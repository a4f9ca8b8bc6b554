/*
 * Writes messages to the Android log one line at a time, optionally under a global tag. Every
 * entry point funnels into logLine, which filters by level, splits on any newline style and picks
 * the tag. Loading this class installs a LogcatStream as System.err, so stderr text, including
 * stack traces printed elsewhere, comes back through logLine at error priority with an empty tag.
 */
package com.client.sdk.api.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

public final class Logger {
	private static final Object lock = new Object();
	private static final Pattern newlinePattern = Pattern
			.compile("\r\n|\r|\n");
	private static PrintStream stream = new LogcatStream(Log.ERROR, "");
	private static String tag;
	/**
	 * At -1 every priority passes, until setup raises the threshold to INFO, which then drops
	 * DEBUG and VERBOSE.
	 */
	private static int level = -1;

	static {
		if (System.err != stream) {
			System.setErr(stream);
		}
	}

	public static int debug(String srcTag, String message) {
		return logLine(Log.DEBUG, srcTag, message);
	}

	public static int error(String srcTag, String message) {
		return logLine(Log.ERROR, srcTag, message);
	}

	public static int info(String srcTag, String message) {

		return logLine(Log.INFO, srcTag, message);
	}

	/**
	 * A null message shows as "null". The stack trace follows, and each of its lines is logged as
	 * its own entry.
	 */
	public static int logError(String srcTag, String message, Throwable exception) {
		StringBuilder builder = new StringBuilder(String.valueOf(message)).append('\n');
		String str = "";
		if (exception != null) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));
			str = writer.toString();
		}
		return logLine(Log.ERROR, srcTag, builder.append(str).toString());
	}

	public static int logLine(int priority, String srcTag, String message) {
		if ((priority < level) || TextUtils.isEmpty(message)) {
			return 0;
		}
		int bytesWritten = 0;
		String newTag = null;
		String template = null;
		// Pattern.split drops trailing empty strings, so "a\n" logs only "a".
		String[] lines = newlinePattern.split(message);
		// when the global tag replaces a different caller tag, the caller tag prefixes each line
		if (!TextUtils.isEmpty(tag) && !tag.equals(srcTag)) {
			// Here tag is non-empty, so this tests whether srcTag is non-empty. With tag "[API]",
			// srcTag "Net" and message "a\nb", it logs "[Net]a" and "[Net]b" under "[API]". An
			// empty srcTag, as from System.err, logs the lines bare under "[API]".
			if (!TextUtils.isEmpty(srcTag) || TextUtils.isEmpty(tag)) {
				newTag = tag;
				template = "[%s]%s";
			} else {
				newTag = tag;
			}
		} else {
			newTag = srcTag;
		}
		if (TextUtils.isEmpty(template)) {
			for (String line : lines) {
				// The return value is the sum of what Log.println reports for each line.
				bytesWritten += Log.println(priority, newTag, line);
			}
			return bytesWritten;
		}
		for (String line : lines) {
			bytesWritten += Log.println(priority, newTag, String.format(
					template, new Object[] { srcTag, line }));
		}
		return bytesWritten;
	}

	public static void setup(Context context,boolean debug) {
		// A null context clears the global tag, so entries keep the caller's tag.
		tag = context != null ? "[API]" : null;
		synchronized (lock) {
			level = Log.INFO;
		}
	}

}
