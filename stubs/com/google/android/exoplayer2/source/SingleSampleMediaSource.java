package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer's SingleSampleMediaSource: a side-loaded text track (its Uri and
 * format, e.g. SubRip).
 */
public final class SingleSampleMediaSource implements MediaSource {

    public final Uri uri;
    public final Format format;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format,
                                   long durationUs) {
        this.uri = uri;
        this.format = format;
    }
}
