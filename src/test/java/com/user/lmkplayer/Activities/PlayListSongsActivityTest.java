/*
 * Robolectric tests for the screen that shows one playlist's songs, run on the shared fixtures of
 * LibraryScreens. Setup adds three songs to the media store, keeps their ids as the
 * comma-separated string all, and inserts an empty Road playlist. open() then adds a Road row
 * holding all three ids and launches the screen with the playlist name as its one extra. longPress
 * calls the list's long-click listener directly, and tapAndGetPlayedTitle checks the started
 * player and reads which song the application was handed at that position. The ringtone tests set
 * the write-settings app op through its shadow and deliver the settings result by hand.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The songs of one playlist: add, list, search, select, Back, remove, play (each row left after a
 * removal plays its own song) and set as ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListSongsActivityTest extends LibraryScreens {

    private String all;

    @Before
    public void addSongs() {
        // Each addAudio call returns the new song's id; joined with commas they form the entry
        // string, in the order Alpha, Beta, Gamma.
        all = MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 1, 61000) + ","
                + MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "First", 1, 62000) + ","
                + MediaStoreFixture.addAudio("Music/gamma.mp3", "Gamma", "Cid", "Second", 2, 63000);
        // The empty Road row lets the add-songs test open a playlist with no songs.
        db.insertPlaylist("Road");
    }

    private PlayListSongsActivity open() {
        db.insertPlaylistWithEntries("Road", all);
        return launch(PlayListSongsActivity.class, "playlist_group_name", "Road");
    }

    private static void longPress(Activity activity, String title) {
        ListView list = (ListView) rows(activity, R.id.listView);
        int position = names(activity).indexOf(title);
        // The listener gets the row's position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    /** Taps the row and returns the title of the song that the player was handed. */
    private static String tapAndGetPlayedTitle(Activity activity, int position) {
        ListView list = (ListView) rows(activity, R.id.listView);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(position, started.getIntExtra("SONG_POSITION", -1));
        // The song at that position in the application's list is the one the player plays, so its
        // title shows which song the row started.
        return ((MyApplication) RuntimeEnvironment.getApplication()).getItems().get(position).getTitle();
    }

    @Test
    public void songsAddedThroughSongListAreListed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListSongsActivity.class)
                .putExtra("playlist_group_name", "Road");
        // Built by hand rather than through launch, to keep the controller for the pause and
        // resume below.
        ActivityController<PlayListSongsActivity> controller =
                Robolectric.buildActivity(PlayListSongsActivity.class, intent).setup();
        PlayListSongsActivity activity = controller.get();
        idle();
        assertEquals("Road", text(activity.findViewById(R.id.albumName)));
        assertEquals("0", text(activity.findViewById(R.id.total_songs)));

        activity.findViewById(R.id.addLayout).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), add.getComponent().getClassName());
        SongListActivity songList = Robolectric.buildActivity(SongListActivity.class, add).setup().get();
        ViewGroup cards = rows(songList, R.id.song_card_recycler);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Every card except Beta is picked, so Alpha and Gamma should be added.
            if (!text(cards.getChildAt(i).findViewById(R.id.player_title)).equals("Beta")) {
                cards.getChildAt(i).findViewById(R.id.player_card_view).performClick();
            }
        }
        songList.findViewById(R.id.tickLayout).performClick();
        assertTrue(songList.isFinishing());

        // Pausing and resuming makes the screen read the playlist again after the song list
        // closed; sets are compared because row order is not under test.
        controller.pause().resume();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Gamma")), new HashSet<>(names(activity)));
        assertEquals("2", text(activity.findViewById(R.id.total_songs)));
    }

    @Test
    public void searchFiltersByTitleALongPressSelectsAndBackUnwinds() {
        PlayListSongsActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_text)).setText("MM");
        // The capitals MM match Gamma alone, so the filter is expected to ignore case.
        assertEquals(Arrays.asList("Gamma"), names(activity));
        longPress(activity, "Gamma");
        assertEquals(View.VISIBLE, visibility(activity, R.id.unListLayout));
        // Selecting hides the search bar and offers set as ringtone.
        assertEquals(View.GONE, visibility(activity, R.id.videoSearchLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ringToneLayout));

        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.unListLayout));
        // The second Back clears the search and brings back all three songs.
        activity.onBackPressed();
        assertEquals(3, names(activity).size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removalKeepsEachRowWithItsSong() {
        PlayListSongsActivity activity = open();
        // Whatever song the first row shows is removed, so the test does not depend on row order.
        String removed = names(activity).get(0);
        longPress(activity, removed);
        activity.findViewById(R.id.minusLayout).performClick();
        // The task's background part has run, and the list was told of every change so far.
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        idle();

        List<String> left = names(activity);
        assertEquals(2, left.size());
        assertFalse(left.contains(removed));
        assertEquals("2", text(activity.findViewById(R.id.total_songs)));
        for (int i = 0; i < left.size(); i++) {
            // Each row left must play its own song, so the application's list must follow the rows
            // after the removal.
            assertEquals(left.get(i), tapAndGetPlayedTitle(activity, i));
        }
        Cursor c = db.queryPlaylistByName("Road");
        // Road has two rows, the empty one from setup and the one open() added; the last holds the
        // entries, now two ids.
        c.moveToLast();
        assertEquals(2, c.getString(c.getColumnIndexOrThrow("PLAYLISTS")).split(",").length);
        c.close();
    }

    @Test
    public void songsRemovedInASearchStayGoneWhenItIsClearedAndAfterTheNextRemoval() {
        PlayListSongsActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_text)).setText("MM");
        longPress(activity, "Gamma");
        activity.findViewById(R.id.minusLayout).performClick();
        idle();
        // Back after the removal clears the search, and Gamma must not come back.
        activity.onBackPressed();
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(names(activity)));
        assertEquals("2", text(activity.findViewById(R.id.total_songs)));

        longPress(activity, "Alpha");
        activity.findViewById(R.id.minusLayout).performClick();
        idle();
        // The second removal must not bring back the song removed during the search.
        assertEquals(Arrays.asList("Beta"), names(activity));
        assertEquals("1", text(activity.findViewById(R.id.total_songs)));
        Cursor c = db.queryPlaylistByName("Road");
        c.moveToLast();
        // Index 1 of all is Beta's id, the only one left.
        assertEquals(all.split(",")[1], c.getString(c.getColumnIndexOrThrow("PLAYLISTS")));
        c.close();
    }

    @Test
    public void aSongUnselectedAfterSelectAllStaysInThePlaylist() {
        PlayListSongsActivity activity = open();
        longPress(activity, "Alpha");
        activity.findViewById(R.id.selectAllLayout).performClick();
        // With every row selected, a tap on Alpha unselects it, so the removal takes Beta and
        // Gamma.
        int row = names(activity).indexOf("Alpha");
        ListView list = (ListView) rows(activity, R.id.listView);
        list.performItemClick(list.getChildAt(row), row, row);
        activity.findViewById(R.id.minusLayout).performClick();
        idle();
        Cursor c = db.queryPlaylistByName("Road");
        c.moveToLast();
        // Only Alpha's id, index 0 of all, remains.
        assertEquals(all.split(",")[0], c.getString(c.getColumnIndexOrThrow("PLAYLISTS")));
        c.close();
    }

    @Test
    public void setAsRingtoneAsksForTheGrantThenWritesTheSongWithItsFileSize() {
        PlayListSongsActivity activity = open();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        String pkg = activity.getPackageName();
        // MODE_ERRORED leaves the app without the write-settings grant, so setting a ringtone must
        // ask for it first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ERRORED);
        longPress(activity, "Beta");
        activity.findViewById(R.id.ringToneLayout).performClick();
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        // The grant is given before the result arrives, so on RESULT_OK the app finds it in place
        // and sets the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(grant, Activity.RESULT_OK, null);
        idle();

        File file = MediaStoreFixture.external("Music/beta.mp3");
        // Finds the song's media store row by its file path.
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_size", "is_ringtone"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // _size must equal the file's length on disk, and is_ringtone must be 1.
        assertEquals(file.length(), c.getLong(1));
        assertEquals(1, c.getInt(2));
        // The default ringtone URI must end with that row's id.
        assertEquals(String.valueOf(c.getLong(0)), RingtoneManager.getActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
        c.close();
        // The toast joins the title and the set_as_ringtone string with a space.
        assertEquals("Beta " + activity.getString(R.string.set_as_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedWriteGrantDoesNotReopenTheSettings() {
        PlayListSongsActivity activity = open();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        longPress(activity, "Beta");
        activity.findViewById(R.id.ringToneLayout).performClick();
        Intent grant = shadowOf(activity).getNextStartedActivity();
        // A cancelled result leaves the grant refused, and the settings page must not be opened
        // again.
        shadowOf(activity).receiveResult(grant, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
