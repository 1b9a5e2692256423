package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's ExoPlaybackException: a playback error reported by MediaPlayer.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
