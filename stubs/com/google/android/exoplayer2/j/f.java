package com.google.android.exoplayer2.j;

/**
 * Stand-in for ExoPlayer's DataSource. MediaPlayer reads the media itself, so a data source only
 * stands for where the data comes from.
 */
public interface f {

    /** DataSource.Factory: a() creates a data source. */
    interface a {
        f a();
    }
}
