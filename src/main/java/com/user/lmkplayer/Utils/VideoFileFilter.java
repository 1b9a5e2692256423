package com.user.lmkplayer.Utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts readable, non-hidden folders and video files, for the directory lists.
 */
public class VideoFileFilter implements FileFilter {

    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".3gp", ".3g2", ".mkv",
            ".webm", ".avi", ".mov", ".flv", ".wmv", ".mpg", ".mpeg", ".ts"};

    @Override
    public boolean accept(File file) {
        return AudioFolderFilter.accept(file, VIDEO_EXTENSIONS);
    }
}
