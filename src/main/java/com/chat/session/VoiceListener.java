package com.chat.session;

/**
 * Listener of voice state.
 */
public interface VoiceListener extends ChatListener {
    /**
     * Listener for voice speaking event.
     * 
     * @param isSpeaking
     *            a flag that tells whether the user is speaking or not.
     * @param userId
     *            the ID of the user.
     */
    void onSpeakingChanged(final boolean isSpeaking, final long userId);

    /**
     * Listener for voice playback event.
     * 
     * @param isPlaying
     *            a flag that tells whether the system is playing back the voice or not.
     * @param userId
     *            the ID of the user.
     */
    void onPlaybackChanged(final boolean isPlaying, final long userId);

}
