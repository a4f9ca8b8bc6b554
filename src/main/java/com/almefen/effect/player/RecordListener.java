/*
 * Callbacks from AmrRecorder and AmrWriter. They arrive on those worker threads, not on the
 * caller's thread.
 */
package com.almefen.effect.player;

import com.chat.sdk.core.model.im.message.VoiceMessage;

public interface RecordListener
{
	/** 录音结束      */
    void onFinished(VoiceMessage message); 
    
    /** 达到最小录音长度（1s）    */
    void onMinDurationReached(VoiceMessage message);
    
    /**
     * writtenBytes is the encoded total so far, and duration is in milliseconds.
     */
    void onProgress(VoiceMessage message, int writtenBytes, int duration);
    
    /** 录音失败   */
    void onError();
    
    /** 录音时间太短    */
    void onTooShort();
}
