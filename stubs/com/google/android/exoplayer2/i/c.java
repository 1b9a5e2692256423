package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.p;
import com.google.android.exoplayer2.q;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector. MediaPlayer selects its own tracks, so a
 * selection holds no track and each renderer keeps its default configuration.
 */
public final class c extends h {

    public c(f.a trackSelectionFactory) {
    }

    @Override
    public void a(Object info) {
    }

    @Override
    public i a(p[] renderers, n groups) {
        return new i(groups, new g(), null, new q[renderers.length]);
    }
}
