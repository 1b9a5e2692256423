package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

  public interface InvalidationListener {}

  private InvalidationListener a;

  /**
   * Replaces any listener set before; passing null clears it.
   */
  public final void a(InvalidationListener listener) {
    this.a = listener;
  }

  public abstract void a(Object info);

    public abstract TrackSelectorResult a(RendererCapabilities[] renderers, TrackGroupArray groups) throws ExoPlaybackException;

}
