/*
 * Passes every write through to the wrapped stream and then reports the running total of bytes
 * written so far to the notifier, so progress is reported once per write call.
 */
package com.app.lib.core.net.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream
{
  private final ProgressNotifier progress;
  private long count;
  
  public CountingOutputStream(OutputStream out, ProgressNotifier progress) {
    super(out);
    this.progress = progress;
    this.count = 0L;
  }

  @Override
  public final void write(int oneByte) throws IOException {
    this.out.write(oneByte);
    // The count grows only after the wrapped write returns, so a write that throws is neither
    // counted nor reported.
    this.count += 1L;
    this.progress.reportProgress(this.count);
  }

  @Override
  public final void write(byte[] buffer, int offset, int length)
    throws IOException
  {
    this.out.write(buffer, offset, length);
    this.count += length;
    this.progress.reportProgress(this.count);
  }
}
