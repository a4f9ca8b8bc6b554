package com.client.sdk.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The text helpers that the chat client reads packets and writes its log through. */
@RunWith(RobolectricTestRunner.class)
public class TextOutputTest {

	@Test
	public void decodeRangeStartsAtItsStart() {
		// The third argument is a length, not an end index: offset 1, length 2 of "abcd" gives
		// "bc".
		assertEquals("bc", StringCodec.decodeRange("abcd".getBytes(StandardCharsets.UTF_8), 1, 2));
	}

	@Test
	public void theLogStreamPrintsANullLineAsNull() {
		// The cast picks the println(String) overload. Priority 6 is Log.ERROR, and the tag is
		// empty.
		new LogcatStream(6, "").println((String) null);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> "null".equals(item.msg)));
	}
}
