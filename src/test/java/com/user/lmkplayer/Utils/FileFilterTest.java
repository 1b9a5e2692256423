package com.user.lmkplayer.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

/**
 * The directory page's filters: readable visible folders plus the page's own kind of media file.
 */
public class FileFilterTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachFilterTakesFoldersAndItsOwnMediaOnly() throws IOException {
        File folder = temp.newFolder("Music");
        File hidden = temp.newFolder(".thumbnails");
        File song = temp.newFile("Song.MP3");
        File clip = temp.newFile("clip.mp4");
        File text = temp.newFile("notes.txt");

        AudioFolderFilter audio = new AudioFolderFilter();
        assertTrue(audio.accept(folder));
        assertTrue(audio.accept(song));
        assertFalse(audio.accept(hidden));
        assertFalse(audio.accept(clip));
        assertFalse(audio.accept(text));

        VideoFileFilter video = new VideoFileFilter();
        assertTrue(video.accept(folder));
        assertTrue(video.accept(clip));
        assertFalse(video.accept(song));
        assertFalse(video.accept(hidden));
    }
}
