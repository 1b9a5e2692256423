package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.m;
import com.google.android.exoplayer2.i_2;

public interface f {

  interface a {

    /**
     * tracks may be empty; the implementation then receives a zero-length array.
     */
    f b(m trackGroups, int... tracks);
  }

  m a();

  int b();

  i_2 a(int index);

  int b(int index);

}
