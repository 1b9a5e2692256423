package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Timeline (a type only: a played file is a single window).
 */
public final class Timeline {
}
