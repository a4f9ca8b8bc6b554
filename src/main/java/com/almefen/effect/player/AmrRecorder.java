/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread and passes the samples through a
 * shared queue to an AmrWriter thread, which encodes them into a .amr file with a random UUID name
 * in the room directory. Only one recording runs at a time: start claims a static slot and run
 * frees it when capture ends. The writer reads pitch, tempo, the queue and the output file from
 * this object and writes back writtenBytes, minReached and the message duration. Capture ends on a
 * stop request, a read error or a zero-length read, and then an ended frame tells the writer to
 * finish.
 */
package com.almefen.effect.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.chat.sdk.core.audio.AudioFrame;
import com.client.sdk.api.util.Logger;
import com.client.sdk.api.util.StorageDirs;
import com.chat.session.ChatType;
import com.chat.sdk.core.model.im.message.MessageType;
import com.chat.sdk.core.model.im.message.VoiceMessage;
import com.taldelor.qplusane.media.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class AmrRecorder
    implements Runnable
{

    /**
     * Only pitch and tempo are kept from the arguments. The message is created here, so
     * getRecordInfo is never null, and run fills in its file and date.
     */
    public AmrRecorder(ChatType chatType, Context context, int pitch, float tempo)
    {
        minReached = false;
        writtenBytes = 0;
        stopRequested = false;
        this.pitch = pitch;
        this.tempo = tempo;
        recordInfo = new VoiceMessage();
        recordInfo.setType(MessageType.VOICE);
    }

    public static boolean isAvailable()
    {
        return available;
    }

    /**
     * The static flag is tested and cleared under one lock, so two racing calls to start cannot
     * both claim it. Run sets it back to true when capture ends.
     */
    private static synchronized boolean tryAcquire()
    {
        boolean flag;
        if(available)
        {
            available = false;
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public final void setListener(RecordListener recordListener)
    {
        listener = recordListener;
    }

    /**
     * Returns false and starts nothing while another recording holds the slot. Otherwise run
     * continues on a new thread, so set the listener before calling this.
     */
    public final boolean start()
    {
        if(!tryAcquire())
        {
            return false;
        } else
        {
            (new Thread(this)).start();
            return true;
        }
    }

    /**
     * The writer thread also calls this when the frame limit is reached. If stop throws, the
     * recorder is released and nulled, which ends the capture loop through its null check.
     */
    public final synchronized void requestStop()
    {
        stopRequested = true;
        if(audioRecord != null)
            try
            {
                audioRecord.stop();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                audioRecord.release();
                audioRecord = null;
            }
    }

    public final VoiceMessage getRecordInfo()
    {
        return recordInfo;
    }

    @Override
    public void run()
    {
        if(audioRecord == null)
        {
            // The buffer is eight times the minimum size. At the 8000 Hz rate, each 160-sample
            // chunk the writer encodes is 20 ms.
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 8;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }
        Logger.debug(TAG, (new StringBuilder()).append("recorder is ").append(audioRecord).toString());
        boolean failed;
        try
        {
            audioRecord.startRecording();
            failed = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            failed = true;
        }
        // The queue and the file are set up before the writer starts, because the writer opens
        // outputFile and polls frameQueue at once. If starting the recorder or creating the file
        // fails, the writer still starts, the loop is skipped and onError is sent.
        frameQueue = new LinkedBlockingQueue();
        outputFile = new File((new StringBuilder(String.valueOf(StorageDirs.getRoomDir().getAbsoluteFile()))).append("/").append(UUID.randomUUID().toString()).append(".amr").toString());
        if(outputFile != null && outputFile.exists())
            outputFile.delete();
        try
        {
            outputFile.createNewFile();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            failed = true;
        }
        recordInfo.setFile(outputFile);
        recordInfo.setDate(MessageUtils.currentTimeSeconds());
        recordInfo.setSent(false);
        writer = new AmrWriter(this);
        (new Thread(writer)).start();
        Logger.error(TAG, "\u5F00\u59CB\u5F55\u97F3");
        while(audioRecord != null && !failed)
        {
            if(stopRequested)
                requestStop();
            // 8000 shorts is one second of audio at this rate.
            short samples[] = new short[8000];
            int read;
            try
            {
                read = audioRecord.read(samples, 0, samples.length);
                Logger.debug(TAG, (new StringBuilder("send fr read count : ")).append(read).toString());
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                break;
            }
            switch(read)
            {
            // Other negatives end the loop without reporting an error.
            case AudioRecord.ERROR_INVALID_OPERATION:
            case AudioRecord.ERROR_BAD_VALUE:
                failed = true;
                break;
            default:
                break;
            }
            if(read <= 0)
            {
                Logger.debug(TAG, (new StringBuilder("len is ")).append(read).append("< 0, break the loop").toString());
                break;
            }
            AudioFrame audioFrame = new AudioFrame(samples, 0, read);
            try
            {
                frameQueue.put(audioFrame);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            // Progress is reported only once the writer has encoded one second of audio.
            if(minReached && listener != null)
                listener.onProgress(recordInfo, writtenBytes, (int)recordInfo.getDuration());
        }
        // an empty frame marked as ended tells the writer to finish the file
        AudioFrame endFrame = new AudioFrame(null, 0, 0);
        try
        {
            endFrame.ended = true;
            frameQueue.put(endFrame);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        requestStop();
        if(audioRecord != null)
        {
            audioRecord.release();
            audioRecord = null;
        }
        Logger.error(TAG, "\u505C\u6B62\u5F55\u97F3");
        if(listener != null && failed)
            listener.onError();
        // Frees the slot for the next start. The writer may still be finishing this file at that
        // point.
        available = true;
    }

    public static final String TAG = AmrRecorder.class.getSimpleName();
    private static int sampleRate;
    private static int bufferSize;
    private static boolean available = true;
    /**
     * Maximum length in milliseconds. The writer turns it into a limit of 60000 / 20 + 20 = 3020
     * frames and calls requestStop when that limit is reached.
     */
    public static long maxDuration = 60000L;
    private AudioRecord audioRecord;
    LinkedBlockingQueue frameQueue;
    RecordListener listener;
    File outputFile;
    private AmrWriter writer;
    private VoiceMessage recordInfo;
    /**
     * Set by the writer once the encoded duration reaches 1000 ms. It gates onProgress on both
     * threads.
     */
    boolean minReached;
    int writtenBytes;
    int pitch;
    float tempo;
    private boolean stopRequested;

    static 
    {
        sampleRate = 8000;
    }
}
