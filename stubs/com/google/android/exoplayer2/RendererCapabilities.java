package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's RendererCapabilities (a type only: MediaPlayer has no renderers to
 * ask).
 */
public interface RendererCapabilities {
}
