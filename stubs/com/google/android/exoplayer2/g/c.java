package com.google.android.exoplayer2.g;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.j.f.a;

/**
 * Stand-in for ExoPlayer's ExtractorMediaSource: the media file to play, given by its Uri.
 * MediaPlayer reads and demuxes it itself, so the data source factory, extractors, handler and
 * event listener are not used.
 */
public final class c implements f {

    public final Uri a;

    public c(Uri uri, a dataSourceFactory, com.google.android.exoplayer2.d.c_2 extractorsFactory,
             Handler eventHandler, Object eventListener) {
        this.a = uri;
    }
}
