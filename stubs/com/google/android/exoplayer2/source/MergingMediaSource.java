package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer's MergingMediaSource: sources played together, e.g. a video and its
 * subtitles.
 */
public final class MergingMediaSource implements MediaSource {

    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... sources) {
        this.mediaSources = sources;
    }
}
