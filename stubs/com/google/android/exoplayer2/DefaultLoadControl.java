package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's DefaultLoadControl. MediaPlayer buffers on its own, so there is
 * nothing to tune.
 */
public final class DefaultLoadControl {
}
