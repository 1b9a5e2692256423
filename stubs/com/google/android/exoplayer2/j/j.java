package com.google.android.exoplayer2.j;

/**
 * Stand-in for ExoPlayer's DefaultBandwidthMeter. Local files need no bandwidth estimate.
 */
public final class j implements r {
}
