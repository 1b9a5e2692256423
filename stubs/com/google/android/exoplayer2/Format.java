package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's Format: the video size of the playing file or the sample MIME type of
 * a side-loaded text track.
 */
public final class Format {

    public final String sampleMimeType;
    public final int width;
    public final int height;

    Format(String sampleMimeType, int width, int height) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
    }

    /**
     * A text track format. Only the sample MIME type is used here; the id, codecs, bitrate,
     * selection flags, language and DRM data are not.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
                                                int bitrate, int selectionFlags, String language,
                                                Object drmInitData) {
        return new Format(sampleMimeType, -1, -1);
    }
}
