/*
 * Fills external storage with two audio folders, an empty folder and a video in a subfolder, then
 * opens the home screen on page 2, the directory page. Tests move between folders by writing a
 * path into the page's path text and pressing back, which lists that path's parent. List entries
 * are read as strings from the ListView's adapter, and taps go through performItemClick at the
 * entry's index.
 */
package com.user.lmkplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The directory page of the home screen: folders that hold media, entering and leaving them,
 * the audio/video switch, and playing a file from a folder. The storage roots under /storage are
 * not on this machine, so each test starts as if the user had already opened a folder of
 * external storage (the page keeps its current folder in its path text).
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryFragmentTest {

    private MultHomePageActivity home;
    private View page;

    @Before
    public void setUp() {
        HomePages.prepare();
        // This song is also named song.mp3 but sits in Podcasts, so a tap in Rock must not start
        // it too. Its title, Aaa, sorts before Song.
        MediaStoreFixture.addAudio("Podcasts/song.mp3", "Aaa", "Host", "Show", 2, 1000);
        MediaStoreFixture.addAudio("Music/Rock/song.mp3", "Song", "Singer", "Record", 1, 60000);
        // An empty folder under Music, which the audio listing must leave out.
        MediaStoreFixture.external("Music/Empty").mkdirs();
        MediaStoreFixture.addVideo("Movies/Trips/clip.mp4", "Clip", 90000);
        home = HomePages.open().get();
        page = HomePages.page(home, 2);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private List<String> entries() {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.pathlist)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private void tap(String entry) {
        ListView list = (ListView) page.findViewById(R.id.pathlist);
        // indexOf gives -1 for a name that is not listed, so a wrong name clicks position -1
        // instead of failing here.
        list.performItemClick(null, entries().indexOf(entry), 0);
    }

    /** Goes up from a folder below the given one, so that the page lists the given folder. */
    private void openFolder(int pathId, String folder) {
        ((TextView) page.findViewById(pathId)).setText(MediaStoreFixture.external(folder + "/x").getAbsolutePath());
        // Back lists the parent of the path text. Because the text ends in a child x, which need
        // not exist, that parent is the folder asked for.
        page.findViewById(R.id.backLayout).performClick();
    }

    @Test
    public void goingUpListsOnlyTheFoldersThatHoldAudio() {
        // The page starts in audio mode.
        assertEquals("Audio Directories", text(R.id.directory));
        openFolder(R.id.path, "Music/Rock");
        openFolder(R.id.path, "Music");

        assertEquals(MediaStoreFixture.external("Music").getAbsolutePath(), text(R.id.path));
        // Only Rock is listed: Empty holds no media, and Music holds no files directly.
        assertEquals(Arrays.asList("Rock"), entries());
    }

    @Test
    public void enteringAFolderAndTappingASongPlaysIt() {
        openFolder(R.id.path, "Music");
        // Tapping a folder enters it, and the path text follows.
        tap("Rock");
        assertEquals(MediaStoreFixture.external("Music/Rock").getAbsolutePath(), text(R.id.path));
        assertEquals(Arrays.asList("song.mp3"), entries());

        shadowOf(home).clearNextStartedActivities();
        // Position 1 is expected because the Rock song's title, Song, sorts after Aaa.
        tap("song.mp3");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(home.getString(R.string.SONG_POSITION), -1));
        // Only one activity may start, so a second start for the Podcasts file would fail here.
        assertNull("the same-named song of another folder is not played", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theSwitchShowsVideoFoldersAndAClipPlaysFromOne() {
        // The switch moves to video mode and saves the mode under directory_type in
        // LA_PLAYER_PREF.
        page.findViewById(R.id.audio_videoLayout).performClick();
        assertEquals("Video Directories", text(R.id.directory));
        assertEquals("Video Directories", home.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                .getString(home.getString(R.string.directory_type), null));

        // Video mode keeps its folder in its own path text, videoPath.
        openFolder(R.id.videoPath, "Movies");
        assertEquals(Arrays.asList("Trips"), entries());
        tap("Trips");
        tap("clip.mp4");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Clip is the only video, so it plays at position 0.
        assertEquals(0, started.getIntExtra(home.getString(R.string.VIDEO_POSITION), -1));
    }

    @Test
    public void settingsOpensItsScreen() {
        // Settings is the one button checked on this page.
        HomePages.opensEach(home, page, new int[]{R.id.settingsLayout}, SettingsActivity.class);
    }
}
