package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer's MergingMediaSource: sources played together, e.g. a video and its
 * subtitles.
 */
public final class g implements f {

    public final f[] a;

    public g(f... sources) {
        this.a = sources;
    }
}
