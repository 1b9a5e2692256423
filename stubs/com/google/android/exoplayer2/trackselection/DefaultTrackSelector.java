package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer's DefaultTrackSelector. MediaPlayer selects its own tracks, so a
 * selection holds no track and each renderer keeps its default configuration.
 */
public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    @Override
    public void onSelectionActivated(Object info) {
    }

    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] renderers, TrackGroupArray groups) {
        return new TrackSelectorResult(groups, new TrackSelectionArray(), null,
                new RendererConfiguration[renderers.length]);
    }
}
