package com.google.android.exoplayer2.j;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for ExoPlayer's FileDataSource: opening checks that the file can be read and gives its
 * length. The bytes are read by MediaPlayer, so the file is not kept open.
 */
public final class n implements f {

    private Uri uri;

    /** FileDataSourceException: the file could not be opened. */
    public static final class a extends IOException {
        public a(IOException cause) {
            super(cause);
        }
    }

    /** open(DataSpec): returns the file's length in bytes. */
    public long a(h dataSpec) throws a {
        try {
            RandomAccessFile file = new RandomAccessFile(dataSpec.a.getPath(), "r");
            try {
                uri = dataSpec.a;
                return file.length();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new a(e);
        }
    }

    /** getUri: the Uri opened last, or null when none was. */
    public Uri a() {
        return uri;
    }
}
