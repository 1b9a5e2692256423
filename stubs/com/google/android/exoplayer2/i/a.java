package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.m;
import com.google.android.exoplayer2.i_2;

/**
 * Stand-in for ExoPlayer's AdaptiveTrackSelection: the chosen tracks of one group. MediaPlayer
 * does its own selection, so nothing adapts.
 */
public final class a implements f {

    private final m group;
    private final int[] tracks;

    a(m group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    @Override
    public m a() {
        return group;
    }

    @Override
    public int b() {
        return tracks.length;
    }

    @Override
    public i_2 a(int index) {
        return group.a(tracks[index]);
    }

    @Override
    public int b(int index) {
        return tracks[index];
    }

    /** Stand-in for AdaptiveTrackSelection.Factory; the bandwidth meter is not used. */
    public static final class a_2 implements f.a {

        public a_2(com.google.android.exoplayer2.j.j bandwidthMeter) {
        }

        @Override
        public f b(m trackGroups, int... tracks) {
            return new com.google.android.exoplayer2.i.a(trackGroups, tracks);
        }
    }
}
