package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Util;

public final class TrackSelectorResult {

  public final TrackGroupArray groups;

  public final RendererConfiguration[] rendererConfigurations;

  public final TrackSelectionArray selections;

  public final Object info;

  /**
   * Arrays and objects are stored as passed, not copied, so later changes by the caller show
   * through.
   */
  public TrackSelectorResult(TrackGroupArray groups
            , TrackSelectionArray selections, Object info, RendererConfiguration[] renderers)
  {
    this.groups = groups;
    this.selections = selections;
    this.info = info;
    this.rendererConfigurations = renderers;
  }

  /**
   * Compares the selection and the configuration at {@code rendererIndex} with those of
   * {@code other}; false if {@code other} is null.
   */
  public boolean isEquivalent(TrackSelectorResult other, int rendererIndex) {
    return other != null
        && Util.areEqual(this.selections.get(rendererIndex), other.selections.get(rendererIndex))
        && Util.areEqual(this.rendererConfigurations[rendererIndex], other.rendererConfigurations[rendererIndex]);
  }

  /**
   * Compares every index of the selection with {@code other}; false if {@code other} is null.
   */
  public boolean isEquivalent(TrackSelectorResult other) {
    if (other == null) {
      return false;
    }
    // The loop bound comes from this object's selections.length alone; other must have at least
    // that many entries in selections and rendererConfigurations.
    for (int i = 0; i < this.selections.length; i++) {
      if (!isEquivalent(other, i)) {
        return false;
      }
    }
    return true;
  }

}
