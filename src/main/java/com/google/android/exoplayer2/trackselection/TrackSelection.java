package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

  interface Factory {

    /**
     * tracks may be empty; the implementation then receives a zero-length array.
     */
    TrackSelection b(TrackGroup trackGroups, int... tracks);
  }

  TrackGroup a();

  int b();

  Format a(int index);

  int b(int index);

}
