/*
 * Declares a selection of tracks taken from one track group, and a factory that builds one from
 * chosen track indices.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

  interface Factory {

    TrackSelection createTrackSelection(TrackGroup trackGroups, int... tracks);
  }

  TrackGroup getTrackGroup();

  int length();

  Format getFormat(int index);

  /**
   * Maps a position within this selection to that track's position in getTrackGroup().
   */
  int getIndexInTrackGroup(int index);

}
