package com.chat.sdk.core.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理器: 把崩溃写入 CrashReporter.newCrashFile(), 再交给之前的处理器。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler previous;
	private String[] mailRecipients;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public final void setMailRecipients(String[] recipients) {
		this.mailRecipients = recipients;
	}

	public final void init(Context context) {
		this.context = context;
		// Calling init a second time must not record this handler as its own previous one, or a
		// crash would call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public final void disable() {
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			// Restores the old handler only if this one is still installed, so a handler set later
			// is left alone.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing is printed and swallowed, so the previous handler still gets
		// the crash.
		try {
			File file = CrashReporter.newCrashFile();
			// The crash directory may not exist yet.
			file.getParentFile().mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
