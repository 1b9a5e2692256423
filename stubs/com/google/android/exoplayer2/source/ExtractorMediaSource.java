package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer's ExtractorMediaSource: the media file to play, given by its Uri.
 * MediaPlayer reads and demuxes it itself, so the data source factory, extractors, handler and
 * event listener are not used.
 */
public final class ExtractorMediaSource implements MediaSource {

    public final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        this.uri = uri;
    }
}
