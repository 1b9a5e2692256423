package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer's Cue: one piece of subtitle text (a).
 */
public final class Cue {

    public final CharSequence a;

    public Cue(CharSequence text) {
        this.a = text;
    }
}
