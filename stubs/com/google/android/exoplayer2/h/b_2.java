package com.google.android.exoplayer2.h;

/**
 * Stand-in for ExoPlayer's Cue: one piece of subtitle text (a).
 */
public final class b_2 {

    public final CharSequence a;

    public b_2(CharSequence text) {
        this.a = text;
    }
}
