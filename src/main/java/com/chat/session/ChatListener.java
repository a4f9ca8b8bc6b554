package com.chat.session;

import com.chat.sdk.core.model.im.message.ChatMessage;
import com.chat.sdk.core.model.im.message.VoiceMessage;

// chat session listener
public interface ChatListener {
    void onVoiceStarted(VoiceMessage message);

    void onVoiceStopped(VoiceMessage message);

    void onVoiceProgress(VoiceMessage message, int dataSize, long duration);

    /**
     * Called with one of the RecordError values when recording fails.
     */
    void onVoiceError(RecordError error);

    // delivers a received message
    void onMessageReceived(ChatMessage message);

    // reports whether a message was sent
    void onMessageSent(boolean result, ChatMessage message);
}
