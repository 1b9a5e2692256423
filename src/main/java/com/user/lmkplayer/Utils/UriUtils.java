package com.user.lmkplayer.Utils;

import android.net.Uri;

/**
 * Builds media-store Uris from the ids that MediaItem carries as text.
 */
public class UriUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private UriUtils() {
    }

    /**
     * The album-art Uri of an album id, such as content://media/external/audio/albumart/7. The id
     * is appended as given, so "null" or other text gives a Uri that the store has no art for,
     * and reading it fails with a FileNotFoundException instead of this throwing.
     */
    public static Uri toUri(String albumId) {
        return Uri.withAppendedPath(ALBUM_ART_URI, albumId);
    }
}
