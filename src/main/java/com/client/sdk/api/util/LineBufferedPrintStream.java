/*
 * Collects printed text in a StringBuilder and hands each completed line, without its newline, to
 * the subclass through emitLine. Print, append and format calls add text, and then flushLines
 * emits the whole lines and keeps any tail; println and flush also emit that tail. The byte-level
 * write methods discard their input, so text leaves only through emitLine. Every method that
 * touches the buffer either holds this stream's lock or delegates to one that does.
 */
package com.client.sdk.api.util;

import java.io.PrintStream;
import java.util.Formatter;
import java.util.Locale;

abstract class LineBufferedPrintStream extends PrintStream {
	
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * Formats straight into buffer, so format output joins any pending partial line.
	 */
	private final Formatter formatter = new Formatter(buffer, null);

    protected LineBufferedPrintStream(){
        super(new AssertingOutputStream());
    }

	/**
	 * For a buffer of "ab\ncd\ne" this emits "ab" and "cd". With flushPartial it also emits "e"
	 * and empties the buffer; otherwise "e" waits for a later call. An empty line between two
	 * newlines is emitted as an empty string.
	 */
	private void flushLines(boolean flushPartial) {
		int newline;
		int length = buffer.length();
		int start = 0;
		while (start < length
				&& (newline = buffer.indexOf("\n", start)) != -1) {
			emitLine(buffer.substring(start, newline));
			start = newline + 1;
		}
		if (flushPartial) {
			if (start < length)
				emitLine(buffer.substring(start));
			buffer.setLength(0);
			return;
		} else {
			// Keeps only the unterminated tail.
			buffer.delete(0, start);
			return;
		}
	}

	protected abstract void emitLine(String content);

	/**
	 * Routes through print(char), so only a newline character triggers a flush.
	 */
	public synchronized PrintStream append(char ch) {
		print(ch);
		return this;
	}

	public synchronized PrintStream append(CharSequence seq) {
		buffer.append(seq);
		flushLines(false);
		return this;
	}

	public synchronized PrintStream append(CharSequence seq, int start, int end) {
		buffer.append(seq, start, end);
		flushLines(false);
		return this;
	}

	/**
	 * Always reports no error, and close leaves the stream usable.
	 */
	public boolean checkError() {
		return false;
	}

	public void close() {
	}

	/**
	 * Unlike the flush done after ordinary print calls, this one also emits a partial line.
	 */
	public synchronized void flush() {
		flushLines(true);
	}

	public PrintStream format(String format, Object... args) {
		return format(Locale.getDefault(), format, args);
	}

	public synchronized PrintStream format(Locale l,
			String format, Object... args) {
		if (format == null) {
			throw new NullPointerException("format");
		}
		formatter.format(l, format, args);
		flushLines(false);
		return this;
	}

	public synchronized void print(char ch) {
		buffer.append(ch);
		if (ch == '\n') {
			flushLines(false);
		}
	}

	/**
	 * Numeric and boolean prints only append, so their text appears once a later call flushes.
	 */
	public synchronized void print(double value) {
		buffer.append(value);
	}

	public synchronized void print(float value) {
		buffer.append(value);
	}

	public synchronized void print(int value) {
		buffer.append(value);
	}

	public synchronized void print(long value) {
		buffer.append(value);
	}

	public synchronized void print(Object value) {
		buffer.append(value);
		flushLines(false);
	}

	public synchronized void print(String content) {
		buffer.append(content);
		flushLines(false);
	}

	public synchronized void print(boolean value) {
		buffer.append(value);
	}

	public synchronized void print(char[] source) {
		buffer.append(source);
		flushLines(false);
	}

	public PrintStream printf(String format, Object... args) {
		return format(format, args);
	}

	public PrintStream printf(Locale l,
			String format, Object... args) {
		return format(l, format, args);
	}

	/**
	 * With an empty buffer nothing is emitted, so a bare println produces no blank line.
	 */
	public synchronized void println() {
		flushLines(true);
	}

	public synchronized void println(char ch) {
		buffer.append(ch);
		flushLines(true);
	}

	public synchronized void println(double value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(float value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(int value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(long value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(Object value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(String content) {
		// For "x\ny" this emits "x" and "y" directly, and a trailing newline adds no empty line. A
		// null string skips this path and is appended as "null".
		if(buffer.length() == 0 && content != null){// nothing buffered: emit the lines directly
			int start = 0;
			int newline;
			int length = content.length();
			while (start < length
					&& (newline = content.indexOf('\n', start)) != -1) {
				emitLine(content.substring(start, newline));
				start = newline + 1;
			}
			if (start < length)
				emitLine(content.substring(start));
			return;
		}
		buffer.append(content);
		flushLines(true);
	}

	public synchronized void println(boolean value) {
		buffer.append(value);
		flushLines(true);
	}

	public synchronized void println(char[] charArray) {
		buffer.append(charArray);
		flushLines(true);
	}

    /**
     * Errors are not recorded and raw bytes are discarded, so these writes do not reach the
     * AssertingOutputStream.
     */
    @Override protected void setError() { }
    @Override public void write(byte[] buffer) { }
    @Override public void write(byte[] buffer, int offset, int count) { }
    @Override public void write(int oneByte) { }
}
