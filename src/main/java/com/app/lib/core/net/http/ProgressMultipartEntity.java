package com.app.lib.core.net.http;

import a.a.a.a.a.g;

import java.io.OutputStream;

// Multipart entity that reports how many bytes have been written so far.
public final class ProgressMultipartEntity extends g {
    private final ProgressNotifier progress;

    public ProgressMultipartEntity(ProgressNotifier progress) {
        this.progress = progress;
    }

    @Override
    public final void writeTo(OutputStream outputStream) {
        // Wraps the target stream on every write so the bytes the superclass writes are counted as
        // they go out. Nothing is counted before this call.
        super.writeTo(new CountingOutputStream(outputStream, this.progress));
    }
}
