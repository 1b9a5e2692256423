package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's DefaultDataSourceFactory: the player plays local files, so it creates
 * file data sources. The user agent and listener are not used.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
