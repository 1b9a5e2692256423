package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's MediaSource: what the player is prepared with (ExtractorMediaSource,
 * SingleSampleMediaSource or MergingMediaSource).
 */
public interface MediaSource {
}
