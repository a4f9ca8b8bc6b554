/*
 * A sink that raises AssertionError for any byte written to it, so output that reaches it fails
 * loudly.
 */
package com.client.sdk.api.util;

import java.io.OutputStream;

final class AssertingOutputStream extends OutputStream {
    public final void write(int oneByte) {
        throw new AssertionError();
    }
}
