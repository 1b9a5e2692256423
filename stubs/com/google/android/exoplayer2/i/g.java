package com.google.android.exoplayer2.i;

/**
 * Stand-in for ExoPlayer's TrackSelectionArray: one selection (or null) per renderer; a is the
 * length.
 */
public final class g {

    public final int a;
    private final f[] selections;

    public g(f... selections) {
        this.selections = selections;
        this.a = selections.length;
    }

    public f a(int index) {
        return selections[index];
    }
}
