package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer's DataSource. MediaPlayer reads the media itself, so a data source only
 * stands for where the data comes from.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
