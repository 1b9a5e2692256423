/*
 * Keeps the chosen track indices in the order given, whereas ExoPlayer's base track selection
 * sorts them by decreasing bitrate.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Stand-in for ExoPlayer's AdaptiveTrackSelection: the chosen tracks of one group. MediaPlayer
 * does its own selection, so nothing adapts.
 */
public final class AdaptiveTrackSelection implements TrackSelection {

    private final TrackGroup group;
    private final int[] tracks;

    AdaptiveTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int length() {
        return tracks.length;
    }

    @Override
    public Format getFormat(int index) {
        return group.getFormat(tracks[index]);
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    /** The bandwidth meter is not used. */
    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup trackGroups, int... tracks) {
            return new AdaptiveTrackSelection(trackGroups, tracks);
        }
    }
}
