package com.google.android.exoplayer2.j;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer's DataSpec: the Uri of the data to read.
 */
public final class h {

    public final Uri a;

    public h(Uri uri) {
        this.a = uri;
    }
}
