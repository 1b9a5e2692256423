package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's ExoPlaybackException: a playback error reported by MediaPlayer.
 */
public final class d_2 extends Exception {

    public d_2(String message) {
        super(message);
    }

    public d_2(Throwable cause) {
        super(cause);
    }
}
