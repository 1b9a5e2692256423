package com.google.android.exoplayer2.j;

/**
 * Stand-in for ExoPlayer's TransferListener (a type only: MediaPlayer reports no transfers).
 */
public interface r {
}
