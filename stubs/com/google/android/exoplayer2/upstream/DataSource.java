package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DataSource. MediaPlayer reads the media itself, so a data source only
 * stands for where the data comes from.
 */
public interface DataSource {

    /** a() creates a data source. */
    interface Factory {
        DataSource a();
    }
}
