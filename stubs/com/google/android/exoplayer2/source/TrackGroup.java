package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer's TrackGroup: formats of the same content.
 */
public final class TrackGroup {

    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
