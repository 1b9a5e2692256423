package com.user.lmkplayer.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts readable, non-hidden folders and audio files, for the directory lists.
 */
public class AudioFolderFilter implements FileFilter {

    static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".oga", ".wav",
            ".flac", ".amr", ".mid", ".midi", ".wma", ".opus", ".3ga"};

    @Override
    public boolean accept(File file) {
        return accept(file, AUDIO_EXTENSIONS);
    }

    /**
     * A readable, non-hidden directory, or a file whose name ends with one of the extensions.
     */
    static boolean accept(File file, String[] extensions) {
        if (file.isHidden() || file.getName().startsWith(".") || !file.canRead()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
