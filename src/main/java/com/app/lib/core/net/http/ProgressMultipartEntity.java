package com.app.lib.core.net.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

// Multipart entity that reports how many bytes have been written so far.
public final class ProgressMultipartEntity extends MultipartEntity {
    private final ProgressNotifier progress;

    public ProgressMultipartEntity(ProgressNotifier progress) {
        this.progress = progress;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        // Wraps the target stream on every write so the bytes the superclass writes are counted as
        // they go out. Nothing is counted before this call.
        super.writeTo(new CountingOutputStream(outputStream, this.progress));
    }
}
