/*
 * Reads whole encoded frames from a file into the caller's array and keeps any partial frame for
 * the next call. Each call copies complete buffered frames, each a header byte plus a payload
 * sized by FRAME_SIZES, moves the leftover bytes to the front by swapping buffers, then refills
 * from the file. It returns {frames, bytes}, {0, 0} when nothing is ready, or {-1, -1} at the end
 * of a file that is not growing.
 */
package com.zenlatix.codec;

import com.almefen.effect.player.EncodedFile;
import com.client.sdk.api.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class AmrInputStream extends EncodedFile {

	// 按帧头中的模式索引得到的帧数据长度（不含帧头字节）
	private static int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	private byte[] endMarker;
	private byte[] buffer;
	private byte[] spareBuffer;

	private int bufferedBytes;

	public AmrInputStream(File file, String mode, boolean growing) throws FileNotFoundException {
		super(file, mode, growing);
		this.endMarker = "#!AMR".getBytes();
		this.bufferedBytes = 0;
	}

	@Override
	public int[] readFrames(byte[] output, int outputLength) throws IOException {
		// Both buffers are sized from the first output array and never resized afterwards.
		if (buffer == null) {
			buffer = new byte[output.length];
			spareBuffer = new byte[buffer.length];
		}
		int outputIndex = 0;
		int totalFrameNumber = 0;
		int[] results = new int[2];

		if (bufferedBytes > 0) {
			final int availableBytes = bufferedBytes;
			int frameSize;

			for (int inputIndex = 0; inputIndex < availableBytes; inputIndex += frameSize) {
				// 剩余数据恰好是文件结束标记
				if (bufferedBytes == endMarker.length) {
					boolean isEndMarker = true;
					int j = availableBytes - 1;
					for (int k = endMarker.length - 1; k >= 0; k--) {
						if (endMarker[k] != buffer[j]) {
							isEndMarker = false;
							break;
						}
						j--;
					}
					if (isEndMarker) {
						if (totalFrameNumber > 0) {
							// 表示已经成功读取数据
							results[0] = totalFrameNumber;
							results[1] = outputIndex;
							break;
						}
						// 表示文件读取结束
						results[0] = -1;
						results[1] = -1;
						return results;
					}
				}
				final int header = buffer[inputIndex];
				// The shift and mask give an index from 0 to 15 even for a negative byte; a header
				// of 0x3C gives index 7, payload 31 and frame size 32.
				final int payloadSize = FRAME_SIZES[(header >> 3) & 0x0f];
				frameSize = payloadSize + 1;
				// Stops when a frame is incomplete or will not fit in the output: with 20 bytes
				// buffered, a 32-byte frame waits for the next refill.
				if (payloadSize > bufferedBytes - 1 || outputLength - outputIndex < frameSize) {
					break;
				}
				System.arraycopy(buffer, inputIndex, output, outputIndex, frameSize);
				outputIndex += frameSize;
				bufferedBytes -= frameSize;
				Logger.debug("", "");
				totalFrameNumber++;
			}
			// outputIndex equals the number of bytes consumed, so this moves the unconsumed tail
			// to the front of the spare buffer.
			System.arraycopy(buffer, outputIndex, spareBuffer, 0, bufferedBytes);
			final byte[] tmp = buffer;
			buffer = spareBuffer;
			spareBuffer = tmp;
		}
		// On the first call nothing is buffered yet, so the call only fills the buffer and returns
		// {0, 0}.
		int bytesRead = read(buffer, bufferedBytes, buffer.length - bufferedBytes);
		final boolean endOfStream = bytesRead == -1;
		if (bytesRead == -1) {
			bytesRead = 0;
		}
		bufferedBytes += bytesRead;
		if (totalFrameNumber > 0) {
			results[0] = totalFrameNumber;
			results[1] = outputIndex;
		} else if (growing && endOfStream && bufferedBytes <= 0) {
			results[0] = 0;
			results[1] = 0;
		} else if (!growing && endOfStream && bufferedBytes <= 0) {
			results[0] = -1;
			results[1] = -1;
		}
		return results;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int[] results = readFrames(b, b.length);
		return results[1];
	}

}
