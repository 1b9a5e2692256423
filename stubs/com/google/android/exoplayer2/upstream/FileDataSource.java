package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for ExoPlayer's FileDataSource: opening checks that the file can be read and gives its
 * length. The bytes are read by MediaPlayer, so the file is not kept open.
 */
public final class FileDataSource implements DataSource {

    private Uri uri;

    /** The file could not be opened. */
    public static final class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    /** Returns the file's length in bytes. */
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            RandomAccessFile file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            try {
                uri = dataSpec.uri;
                return file.length();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    /** The Uri opened last, or null when none was. */
    public Uri getUri() {
        return uri;
    }
}
