/*
 * Abstract base for choosing tracks. selectTracks turns the renderers' capabilities and the
 * offered track groups into a TrackSelectorResult, and onSelectionActivated is later handed an
 * info object.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

  public interface InvalidationListener {}

  /**
   * Set only through init.
   */
  private InvalidationListener listener;

  /**
   * Replaces any listener set before; passing null clears it.
   */
  public final void init(InvalidationListener listener) {
    this.listener = listener;
  }

  public abstract void onSelectionActivated(Object info);

    public abstract TrackSelectorResult selectTracks(RendererCapabilities[] renderers, TrackGroupArray groups) throws ExoPlaybackException;

}
