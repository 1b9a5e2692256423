package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Format: the video size of the playing file (j = width, k = height)
 * or the sample MIME type of a side-loaded text track (f).
 */
public final class Format {

    public final String f;
    public final int j;
    public final int k;

    Format(String sampleMimeType, int width, int height) {
        this.f = sampleMimeType;
        this.j = width;
        this.k = height;
    }

    /**
     * A text track format (createTextSampleFormat). Only the sample MIME type is used here; the
     * id, codecs, bitrate, selection flags, language and DRM data are not.
     */
    public static Format a(String id, String sampleMimeType, String codecs, int bitrate, int selectionFlags,
                          String language, Object drmInitData) {
        return new Format(sampleMimeType, -1, -1);
    }
}
