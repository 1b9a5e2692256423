package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer's ExoPlayer interface: its playback states and its event listener.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Player events, all on the main thread: a() position discontinuity, a(boolean) loading,
     * a(Timeline, Object) timeline, a(TrackGroupArray, TrackSelectionArray) tracks,
     * a(ExoPlaybackException) error, a(boolean, int) playWhenReady and state.
     */
    interface EventListener {
        void a();

        void a(boolean isLoading);

        void a(Timeline timeline, Object manifest);

        void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void a(ExoPlaybackException error);

        void a(boolean playWhenReady, int playbackState);
    }
}
