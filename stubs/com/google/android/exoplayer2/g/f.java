package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer's MediaSource: what the player is prepared with (g.c, g.l or g.g).
 */
public interface f {
}
