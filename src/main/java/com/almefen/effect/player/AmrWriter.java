/*
 * Consumes AmrRecorder's frame queue on its own thread. It encodes the samples in 160-sample (20
 * ms) chunks with an AmrEncoder set to the recorder's pitch and tempo, and appends the encoded
 * bytes to the recorder's output file. Samples that do not fill a chunk are carried into the next
 * frame and flushed when the ended frame arrives. After each write it updates the message duration
 * and the recorder's byte count and sends progress. The ended frame or an encoding error closes
 * the file, deletes it if it is under one second, and calls onFinished.
 */
package com.almefen.effect.player;

import com.chat.sdk.core.audio.AudioFrame;
import com.client.sdk.api.util.Logger;
import com.zenlatix.codec.AmrEncoder;

import java.io.IOException;
import java.io.RandomAccessFile;

final class AmrWriter
    implements Runnable
{
	private AmrRecorder recorder;
    AmrWriter(AmrRecorder amrRecorder)
    {
        recorder = amrRecorder;
    }

    /**
     * 从frameQueue取出帧数据进行编码,并写入到文件中。
     */
    @Override
    public final void run()
    {
    	// Stays null if the file cannot be opened. Encoding and callbacks still run, and only the
    	// writes are skipped.
    	RandomAccessFile outFile;
        AmrEncoder encoder = new AmrEncoder();
        encoder.setParam(recorder.pitch, recorder.tempo);
        try {
            outFile = new RandomAccessFile(recorder.outputFile, "rw");
        } catch (Exception e) {
            e.printStackTrace();
            outFile = null;
        }
        int bt = 0;
        int maxCount;
        int writtenTotal;
        int encodeCount;
        int leftover;
        // The frame limit is maxDuration in 20 ms frames plus 20. With 60000 ms that gives 3000 +
        // 20 = 3020.
        maxCount = (int) (AmrRecorder.maxDuration / 20L) + 20;
        byte encodedData[];
        short bytesLast[];
        short[] byteTemp;
        // bytesLast holds at most 159 carried samples. byteTemp fits a full 8000-sample read plus
        // that carry, and 8000 + 159 is below 8160.
        encodedData = new byte[16384];
        bytesLast = new short[320];
        leftover = 0;
        writtenTotal = 0;
        encodeCount=0;
        byteTemp = new short[8160];
        boolean isFinish=false;    //编码结束的标志
        while (true)
        {
            AudioFrame audioFrame = (AudioFrame) recorder.frameQueue.poll();//读取帧数据
            if (audioFrame == null) {
                synchronized (this) {
                    try {
                        // Waits up to 15 ms on an empty queue instead of spinning.
                        this.wait(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            //编码已结束后仍收到的数据
            if (isFinish) {
                // Once the frame limit is hit, frames that still arrive are dropped, but the ended
                // frame is still handled so the file gets closed.
                if (!audioFrame.ended) {
                    Logger.debug(AmrRecorder.TAG, "throw data");
                    continue;
                }
            }

            boolean isShort = false;
            //末尾数据，结束编码
            if (audioFrame.ended) {
                //编码数据
                if (!isFinish) {
                    // Flushes the samples carried over from the last chunk, with a final argument
                    // of 1 instead of the 0 used for regular chunks.
                    short[] result=encoder.process(bytesLast, 0, encodedData, leftover, 0, 1);
                    //result[0]为帧数
                    encodeCount+=result[0];
                    if (encodeCount - maxCount >= 0) {
                        Logger.debug(AmrRecorder.TAG, (new StringBuilder("isFinish last : ")).append(encodeCount).toString());
                        recorder.requestStop();
                    }
                    bt = result[1];
                    if (recorder.getRecordInfo() != null) {
                        recorder.getRecordInfo().setDuration(20 * encodeCount);
                    }
                    recorder.writtenBytes += bt;
                    try {
                        if (outFile != null) {
                            outFile.write(encodedData, 0, bt);
                            writtenTotal += bt;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (recorder.minReached && recorder.listener != null) {
                        recorder.listener.onProgress(recorder.getRecordInfo(),
                                recorder.writtenBytes, (int) recorder.getRecordInfo().getDuration());
                    }
                }
                // Decided from the duration after the flush, so a recording that already hit the
                // limit is never short.
                isShort = recorder.getRecordInfo().getDuration() < 1000L;  //如果时长小于1秒，则为短录音
            } else {
                //编码过程
                short[] result = null;
                boolean encodeFailed = false;
                try {
                    System.arraycopy(bytesLast, 0, byteTemp, 0, leftover);
                    System.arraycopy(audioFrame.samples, 0, byteTemp, leftover, audioFrame.length);

                    bt = audioFrame.length + leftover; //本次数据的总量
                    leftover = bt % 160;   //不足一帧的数据量
                    Logger.debug(AmrRecorder.TAG, (new StringBuilder("last data : ")).append(leftover).toString());
                    //进行截取，计算本次是否有多余数据，有的话，将多余部分作为下一次的开头
                    int delta = 160 * (bt / 160);
                    if (leftover != 0) {
                        // With fewer than 160 samples in total, all of them become the carry.
                        if (bt < 160) {
                            System.arraycopy(byteTemp, 0, bytesLast, 0, leftover);
                        } else {
                            System.arraycopy(byteTemp, delta, bytesLast, 0, leftover);
                            bt -= leftover;
                        }
                    }
                    result = encoder.process(byteTemp, 0, encodedData, bt, 0, 0);
                    encodeCount = (encodeCount + result[0]);
                    if ((encodeCount - maxCount) >= 0) {
                        isFinish = true;
                        Logger.debug(AmrRecorder.TAG, (new StringBuilder("isFinish : ")).append(encodeCount).toString());
                        recorder.requestStop();
                    }
                    // From here on, bt is the encoded byte count returned by the encoder, not a
                    // sample count.
                    bt = result[1];
                } catch (Exception exception) {
                    exception.printStackTrace();
                    encodeFailed = true;
                }
                // an encoding error ends the file like the last frame does
                if (!encodeFailed) {
                    if (recorder.getRecordInfo() != null) {
                        recorder.getRecordInfo().setDuration(encodeCount * 20);
                        Logger.debug(AmrRecorder.TAG, (new StringBuilder("time up : ")).append(recorder.getRecordInfo().getDuration()).toString());
                    }
                    recorder.writtenBytes += bt;
                    //向文件写入结果
                    try {
                        if (outFile != null) {
                            outFile.write(encodedData, 0, bt);
                            writtenTotal += bt;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sent once per recording, the first time the duration reaches 1000 ms, which
                    // is 50 frames.
                    if (!recorder.minReached && recorder.getRecordInfo().getDuration() >= 1000L) {
                        if (recorder.listener != null) {
                            recorder.listener.onMinDurationReached(recorder.getRecordInfo());
                        }
                        recorder.minReached = true;
                    }
                    if (recorder.minReached && recorder.listener != null) {
                        recorder.listener.onProgress(recorder.getRecordInfo(),
                                recorder.writtenBytes, (int) recorder.getRecordInfo().getDuration());
                    }
                    // Regular frames loop back here. Only the ended frame or an encoding failure
                    // falls through to close the file.
                    continue;
                }
            }
            Logger.debug(AmrRecorder.TAG, (new StringBuilder("send frames, write: ")).append(encodeCount).append(" ").append(writtenTotal).toString());
            if (outFile != null) {
                try {
                    Logger.error("", "write end");
                    outFile.write("#!AMR".getBytes());
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An encoding failure leaves isShort false, so that file is kept and onTooShort is not
            // sent.
            if (isShort && recorder.listener != null) {
                recorder.listener.onTooShort();
            }
            if (isShort && recorder.outputFile != null && recorder.outputFile.exists()) {
                recorder.outputFile.delete();
            }
            encoder.release();
            // onFinished comes last, after the file is closed and possibly deleted, so for short
            // recordings the message's file may no longer exist.
            if (recorder.listener != null) {
                recorder.listener.onFinished(recorder.getRecordInfo());
            }
            return;
        }
    }


}
