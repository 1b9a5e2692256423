package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.p;

public abstract class h {

  public interface a {}

  private a a;

  /**
   * Replaces any listener set before; passing null clears it.
   */
  public final void a(a listener) {
    this.a = listener;
  }

  public abstract void a(Object info);

    public abstract i a(p[] renderers, n groups) throws d_2;

}
