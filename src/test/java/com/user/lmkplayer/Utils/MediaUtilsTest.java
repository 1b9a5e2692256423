package com.user.lmkplayer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.user.lmkplayer.MediaStoreFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The media-store queries with the app's field mapping, and the time and percentage rules that
 * the lists and players show.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MediaStoreFixture.install();
    }

    @Test
    public void audioQueryMapsTheColumnsSortsByTitleAndSkipsUntitledRows() {
        MediaStoreFixture.addAudio("Music/b.mp3", "beta", "Singer", "Record", 5, 65000);
        MediaStoreFixture.addAudio("Music/a.mp3", "Alpha", "Other", "Disc", 6, 1000);
        MediaStoreFixture.addAudio("Music/none.mp3", "", "Nobody", "Nothing", 7, 1000);

        List<MediaItem> songs = MediaUtils.queryAudioFiles(context);

        assertEquals(2, songs.size());
        assertEquals("Alpha", songs.get(0).getDuration());
        MediaItem beta = songs.get(1);
        assertEquals("beta", beta.getDuration());
        assertEquals("b.mp3", beta.getName());
        assertEquals("65000", beta.getPath());
        assertEquals(MediaStoreFixture.external("Music/b.mp3").getAbsolutePath(), beta.getUri());
        assertEquals("Singer", beta.getGenre());
        assertEquals("Record", beta.getArtist());
        assertEquals("5", beta.getAlbum());
    }

    @Test
    public void videoQueryMapsTheColumnsAndIsEmptyNotNullWithoutVideos() {
        assertTrue(MediaUtils.queryVideoFiles(context).isEmpty());

        MediaStoreFixture.addVideo("Movies/z.mp4", "zoo", 3725000);
        MediaStoreFixture.addVideo("Movies/c.mp4", "Cat", 2000);

        List<MediaItem> videos = MediaUtils.queryVideoFiles(context);
        assertEquals("Cat", videos.get(0).getDuration());
        assertEquals("zoo", videos.get(1).getDuration());
        assertEquals("3725000", videos.get(1).getPath());
        assertEquals(MediaStoreFixture.external("Movies/z.mp4").getAbsolutePath(), videos.get(1).getUri());
    }

    @Test
    public void timesAreShownWithHoursOnlyFromOneHour() {
        assertEquals("1:02:05", MediaUtils.formatTime(3725000));
        assertEquals("01:05", MediaUtils.formatTime(65000));
        assertEquals("00:00", MediaUtils.formatTime(999));
        assertEquals("01:05", MediaUtils.formatTimeHms(65000));
    }

    @Test
    public void percentIsZeroWithoutALengthAndScalesBack() {
        assertEquals(0, MediaUtils.percentOf(500, 0));
        assertEquals(25, MediaUtils.percentOf(30000, 120000));
        assertEquals(30000, MediaUtils.scaleByPercent(25, 120000));
    }

    @Test
    public void snapshotsAreSavedUnderUniqueNamesInTheSnapshotsFolder() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File first = MediaUtils.saveSnapshot(bitmap);
        File second = MediaUtils.saveSnapshot(bitmap);

        File folder = new File(Environment.getExternalStorageDirectory(), "LA Player/Snapshots");
        assertEquals(folder, first.getParentFile());
        assertTrue(first.length() > 0);
        assertTrue(second.exists());
        assertTrue(!first.equals(second));
    }
}
