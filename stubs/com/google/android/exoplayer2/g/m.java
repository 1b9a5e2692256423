package com.google.android.exoplayer2.g;

import com.google.android.exoplayer2.i_2;

/**
 * Stand-in for ExoPlayer's TrackGroup: formats of the same content.
 */
public final class m {

    private final i_2[] formats;

    public m(i_2... formats) {
        this.formats = formats;
    }

    public i_2 a(int index) {
        return formats[index];
    }
}
