package com.google.android.exoplayer2.g;

import android.net.Uri;

import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.f.a;

/**
 * Stand-in for ExoPlayer's SingleSampleMediaSource: a side-loaded text track (its Uri and
 * format, e.g. SubRip).
 */
public final class l implements f {

    public final Uri a;
    public final i_2 b;

    public l(Uri uri, a dataSourceFactory, i_2 format, long durationUs) {
        this.a = uri;
        this.b = format;
    }
}
