/*
 * Robolectric tests for the screen that lists one album's songs. Before each launch the first two
 * seeded songs, Alpha and Bravo of album Blue, are put in ListCache under audio_list, and the
 * header, rows and tap handling are expected to follow that list. Rows are read through the shared
 * titles and row helpers, which lay the RecyclerView out before reading it.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.callback.LabelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An album's songs: header, rows, playing one, back. */
@RunWith(RobolectricTestRunner.class)
public class GroupingSongsActivityTest extends LibraryScreens {

    private List<MediaItem> album;
    private GroupingSongsActivity activity;

    @Before
    public void openAlbumBlue() {
        // seedSongs returns the four songs by title, so the first two are Alpha and Bravo; the
        // copy is a list of its own rather than a view of the seeded one.
        album = new ArrayList<>(seedSongs().subList(0, 2));
        ListCache.getInstance().put("audio_list", album);
        activity = launch(GroupingSongsActivity.class);
    }

    private List<String> rowTexts(int textId) {
        return titles(activity, R.id.groupRecyclerview, textId);
    }

    private void tapRow(int position) {
        row(activity, R.id.groupRecyclerview, position, R.id.song_layout).performClick();
    }

    @Test
    public void showsTheAlbumHeaderAndItsSongs() {
        assertEquals("Blue", text(activity.findViewById(R.id.group_name)));
        assertEquals("2", text(activity.findViewById(R.id.group_song_size)));
        assertEquals("Albums", text(activity.findViewById(R.id.pageTitle)));
        assertEquals(Arrays.asList("Alpha", "Bravo"), rowTexts(R.id.group_song_name));
        // Durations are milliseconds shown as mm:ss: 61000 is 1 min 1 s, or 01:01, and 125000 is 2
        // min 5 s, or 02:05.
        assertEquals(Arrays.asList("01:01", "02:05"), rowTexts(R.id.group_duration));
        assertEquals(Arrays.asList("Nina", "Nina"), rowTexts(R.id.group_sub_name));
        RecyclerView list = activity.findViewById(R.id.groupRecyclerview);
        // Position 1 is Bravo, so its label is B.
        assertEquals("B", ((LabelProvider) list.getAdapter()).labelFor(1));
    }

    @Test
    public void layoutIsInflatedWithTheCompatWidgets() {
        // the compat delegate is set up before the layout
        assertTrue(activity.findViewById(R.id.group_name) instanceof AppCompatTextView);
    }

    @Test
    public void tappingASongPlaysTheAlbumFromThatSong() {
        tapRow(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("SONG_POSITION", -1));
        assertTrue(started.getBooleanExtra("visible_status", false));
        // The player is handed the very list that was cached, not a copy of it.
        assertSame(album, ((MyApplication) activity.getApplication()).getItems());
        assertFalse(activity.getSharedPreferences("LA_PLAYER_PREF", 0).getBoolean("VISIBLE_PLAYER", true));
    }

    @Test
    public void tappingASongWhoseFileIsGoneRemovesItsRow() {
        // Deletes Alpha's file; asserting the delete makes sure the file existed, so the outcome
        // depends on the screen and not on the fixture.
        assertTrue(new File(album.get(0).getUri()).delete());
        tapRow(0);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Bravo"), rowTexts(R.id.group_song_name));
    }

    @Test
    public void backClosesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
