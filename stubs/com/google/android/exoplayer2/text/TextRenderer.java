package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer's TextRenderer; only its output interface is used.
 */
public final class TextRenderer {

    private TextRenderer() {
    }

    /** Receives the cues to show now; an empty list clears them. */
    public interface Output {
        void onCues(List<Cue> cues);
    }
}
