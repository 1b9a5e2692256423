package com.google.android.exoplayer2;

import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.i.g;

/**
 * Stand-in for ExoPlayer's ExoPlayer interface: its playback states and its event listener.
 */
public interface e_2 {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Player events, all on the main thread: a() position discontinuity, a(boolean) loading,
     * a(s, Object) timeline, a(n, g) tracks, a(d_2) error, a(boolean, int) playWhenReady and state.
     */
    interface a {
        void a();

        void a(boolean isLoading);

        void a(s timeline, Object manifest);

        void a(n trackGroups, g trackSelections);

        void a(d_2 error);

        void a(boolean playWhenReady, int playbackState);
    }
}
