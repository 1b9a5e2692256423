package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's TrackGroupArray (a type only: MediaPlayer selects its own tracks).
 */
public final class TrackGroupArray {
}
