package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DefaultBandwidthMeter. Local files need no bandwidth estimate.
 */
public final class DefaultBandwidthMeter implements TransferListener {
}
