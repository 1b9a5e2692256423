package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's DefaultLoadControl (short name as the callers use it). MediaPlayer
 * buffers on its own, so there is nothing to tune.
 */
public final class c_2 {
}
