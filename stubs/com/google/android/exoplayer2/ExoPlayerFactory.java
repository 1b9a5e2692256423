package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayerFactory. MediaPlayer picks its own tracks and buffers, so the track
 * selector and load control are not used.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
