package com.google.android.exoplayer2.j;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's DefaultDataSourceFactory: the player plays local files, so it creates
 * file data sources. The user agent and listener are not used.
 */
public final class l implements f.a {

    public l(Context context, String userAgent, r listener) {
    }

    @Override
    public f a() {
        return new n();
    }
}
