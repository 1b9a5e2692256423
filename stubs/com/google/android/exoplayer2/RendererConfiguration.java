package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's RendererConfiguration (a type only).
 */
public final class RendererConfiguration {
}
