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

    /** Player events, all on the main thread. */
    interface EventListener {
        void onPositionDiscontinuity();

        void onLoadingChanged(boolean isLoading);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerError(ExoPlaybackException error);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
