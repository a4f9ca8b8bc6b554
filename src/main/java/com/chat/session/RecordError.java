package com.chat.session;

// possible session error types
public enum RecordError {
    /**
     * Delivered to listeners through onVoiceError.
     */
    VOICE_TOO_SHORT, RECORDER_BUSY, UNKNOWN_ERROR
}
