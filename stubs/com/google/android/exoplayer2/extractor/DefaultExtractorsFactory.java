package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer's DefaultExtractorsFactory: MediaPlayer picks the container format
 * itself.
 */
public final class DefaultExtractorsFactory {
}
