package com.google.android.exoplayer2.h;

import java.util.List;

/**
 * Stand-in for ExoPlayer's TextRenderer; only its output interface is used.
 */
public final class k {

    private k() {
    }

    /** Receives the cues to show now (onCues); an empty list clears them. */
    public interface a {
        void a(List<b_2> cues);
    }
}
