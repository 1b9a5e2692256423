package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer's TrackSelectionArray: one selection (or null) per renderer; a is the
 * length.
 */
public final class TrackSelectionArray {

    public final int a;
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        this.a = selections.length;
    }

    public TrackSelection a(int index) {
        return selections[index];
    }
}
