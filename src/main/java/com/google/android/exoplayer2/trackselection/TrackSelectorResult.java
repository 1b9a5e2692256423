package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Util;

public final class TrackSelectorResult {

  public final TrackGroupArray a;

  public final RendererConfiguration[] d;

  public final TrackSelectionArray b;

  public final Object c;

  /**
   * Arrays and objects are stored as passed, not copied, so later changes by the caller show
   * through.
   */
  public TrackSelectorResult(TrackGroupArray groups
            , TrackSelectionArray selections, Object info, RendererConfiguration[] renderers)
  {
    this.a = groups;
    this.b = selections;
    this.c = info;
    this.d = renderers;
  }

  /**
   * Compares the selection and the configuration at {@code rendererIndex} with those of
   * {@code other}; false if {@code other} is null.
   */
  public boolean a(TrackSelectorResult other, int rendererIndex) {
    return other != null
        && Util.a(this.b.a(rendererIndex), other.b.a(rendererIndex))
        && Util.a(this.d[rendererIndex], other.d[rendererIndex]);
  }

  /**
   * Compares every index of the selection with {@code other}; false if {@code other} is null.
   */
  public boolean a(TrackSelectorResult other) {
    if (other == null) {
      return false;
    }
    // The loop bound comes from this object's b.a alone; other must have at least that many
    // entries in b and d.
    for (int i = 0; i < this.b.a; i++) {
      if (!a(other, i)) {
        return false;
      }
    }
    return true;
  }

}
