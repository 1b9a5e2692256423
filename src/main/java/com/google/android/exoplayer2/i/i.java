package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.g.n;
import com.google.android.exoplayer2.k.t;
import com.google.android.exoplayer2.q;

public final class i {

  public final n a;

  public final q[] d;

  public final g b;

  public final Object c;

  /**
   * Arrays and objects are stored as passed, not copied, so later changes by the caller show
   * through.
   */
  public i(n groups
            , g selections, Object info, q[] renderers)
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
  public boolean a(i other, int rendererIndex) {
    return other != null
        && t.a(this.b.a(rendererIndex), other.b.a(rendererIndex))
        && t.a(this.d[rendererIndex], other.d[rendererIndex]);
  }

  /**
   * Compares every index of the selection with {@code other}; false if {@code other} is null.
   */
  public boolean a(i other) {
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
