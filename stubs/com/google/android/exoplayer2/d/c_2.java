package com.google.android.exoplayer2.d;

/**
 * Stand-in for ExoPlayer's DefaultExtractorsFactory: MediaPlayer picks the container format
 * itself.
 */
public final class c_2 {
}
