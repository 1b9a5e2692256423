package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.i.h;

/**
 * Stand-in for ExoPlayerFactory. MediaPlayer picks its own tracks and buffers, so the track
 * selector and load control are not used.
 */
public final class f_2 {

    private f_2() {
    }

    public static r a(Context context, h trackSelector, c_2 loadControl) {
        return new r(context);
    }
}
