package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's TransferListener (a type only: MediaPlayer reports no transfers).
 */
public interface TransferListener {
}
