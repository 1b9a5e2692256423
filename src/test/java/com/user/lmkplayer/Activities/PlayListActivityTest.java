/*
 * Robolectric tests for the screen that lists playlists, run on the shared fixtures of
 * LibraryScreens. The screen shows FAVORITES even when a test adds no rows; tests add other
 * playlists straight through db before launch or through the create dialog. Rows are found by name
 * through the names helper, so lookups follow the list order after a search, create or rename.
 * Dialogs are driven through the latest AlertDialog and messages are read from the latest toast.
 * Opening a playlist is checked as a started PlayListSongsActivity carrying the name and, after a
 * tap, the playlist's entries.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.user.lmkplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The list of playlists: FAVORITES, create, search, open, select, rename, delete and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest extends LibraryScreens {

    private static View row(PlayListActivity activity, String name) {
        // Takes the row at the name's index among the shown names; a name not shown gives index
        // -1, and getChildAt returns null for it.
        return rows(activity, R.id.listView).getChildAt(names(activity).indexOf(name));
    }

    /** Types name into the open playlist dialog and presses OK. */
    private static void submit(String name) {
        // Always the latest dialog, so this serves the create and the rename dialog alike, once
        // one has been opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editPlaylist)).setText(name);
        dialog.findViewById(R.id.ok_dialog).performClick();
        // Idles the main looper so work queued by OK has run before the caller asserts.
        idle();
    }

    private static void assertOpened(PlayListActivity activity, String name) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayListSongsActivity.class.getName(), started.getComponent().getClassName());
        // The extra's key is the value of the playlist_group_name string resource.
        assertEquals(name, started.getStringExtra(activity.getString(R.string.playlist_group_name)));
    }

    @Test
    public void favoritesIsListedAtStart() {
        PlayListActivity activity = launch(PlayListActivity.class);
        assertEquals(Arrays.asList("FAVORITES"), names(activity));
        assertEquals("1", text(activity.findViewById(R.id.total_playlists)));
        assertEquals(activity.getString(R.string.playLists), text(activity.findViewById(R.id.albumName)));
    }

    @Test
    public void createRefusesEmptyAndDuplicateNamesThenOpensTheNewPlaylist() {
        PlayListActivity activity = launch(PlayListActivity.class);
        activity.findViewById(R.id.addLayout).performClick();
        submit("");
        assertEquals(activity.getString(R.string.empy_playlist), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces and letter case must not hide a duplicate: " favorites " is refused
        // as a copy of FAVORITES.
        submit(" favorites ");
        assertEquals(activity.getString(R.string.dupli_playlist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit("Road");
        // The same dialog took all three names; only the valid one closes it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("FAVORITES", "Road"), names(activity));
        assertEquals("2", text(activity.findViewById(R.id.total_playlists)));
        assertOpened(activity, "Road");
    }

    @Test
    public void searchNarrowsTheListAndATapOpensThePlaylist() {
        db.insertPlaylist("Road");
        PlayListActivity activity = launch(PlayListActivity.class);
        ((EditText) activity.findViewById(R.id.search_text)).setText("RO");
        // The capitals RO still find Road, so the filter is expected to ignore case.
        assertEquals(Arrays.asList("Road"), names(activity));
        row(activity, "Road").performClick();
        assertOpened(activity, "Road");
    }

    @Test
    public void closingTheSearchClearsItsTextAndListsEveryPlaylist() {
        db.insertPlaylist("Road");
        PlayListActivity activity = launch(PlayListActivity.class);
        EditText search = activity.findViewById(R.id.search_text);
        search.setText("RO");
        // Closing the search must empty its field and bring back both FAVORITES and Road.
        activity.findViewById(R.id.close_search_layout).performClick();
        assertEquals("", text(search));
        assertEquals(2, names(activity).size());
    }

    @Test
    public void aLongPressAfterASearchOrACreateShowsTheSelectionBar() {
        PlayListActivity activity = launch(PlayListActivity.class);
        ((EditText) activity.findViewById(R.id.search_text)).setText("FAV");
        row(activity, "FAVORITES").performLongClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.unListLayout));
        // backLayout leaves the selection, so the second long press starts a new one.
        activity.findViewById(R.id.backLayout).performClick();

        activity.findViewById(R.id.addLayout).performClick();
        submit("Road");
        // The row created through the dialog must take a long press like the rows loaded at
        // launch.
        row(activity, "Road").performLongClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.unListLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.editLayout));
    }

    /** Opens Road (songs 4 and 5) and FAVORITES (song 7). */
    private PlayListActivity openTwo() {
        // Entries are a comma-separated list of song ids kept with the playlist name: Road holds 4
        // and 5, FAVORITES holds 7.
        db.insertPlaylistWithEntries("Road", "4,5");
        db.insertPlaylistWithEntries("FAVORITES", "7");
        return launch(PlayListActivity.class);
    }

    private static void assertRenameOffers(PlayListActivity activity, String name) {
        activity.findViewById(R.id.editLayout).performClick();
        assertEquals(name, text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editPlaylist)));
    }

    @Test
    public void aRowLongPressedTwiceCanStillBeRenamed() {
        PlayListActivity activity = openTwo();
        row(activity, "Road").performLongClick();
        // After a second long press on the same row, Road must still be the row the rename works
        // on.
        row(activity, "Road").performLongClick();
        assertRenameOffers(activity, "Road");
    }

    @Test
    public void aRowSelectedBeforeSelectAllCanStillBeRenamedAlone() {
        PlayListActivity activity = openTwo();
        row(activity, "Road").performLongClick();
        // Select all, then a tap on FAVORITES unselects it, leaving Road as the only selected row.
        activity.findViewById(R.id.selectAllLayout).performClick();
        row(activity, "FAVORITES").performClick();
        assertRenameOffers(activity, "Road");
    }

    @Test
    public void aTapAfterASearchHandsOnTheTappedPlaylistsSongs() {
        PlayListActivity activity = openTwo();
        ((EditText) activity.findViewById(R.id.search_text)).setText("FAV");
        // After the search FAVORITES is the only row, at position 0; the extra must carry the
        // entries of the playlist tapped, not of whichever playlist held that position before the
        // search.
        row(activity, "FAVORITES").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("FAVORITES", started.getStringExtra(activity.getString(R.string.playlist_group_name)));
        // The entries arrive as a serializable list of id strings, here a single element.
        assertEquals(Arrays.asList("7"), started.getSerializableExtra(activity.getString(R.string.group_play_list)));
    }

    @Test
    public void renameChangesEveryRowOfThePlaylistAndRefusesFavorites() {
        db.insertPlaylist("Road");
        // Road now has two rows, the empty one and the one with entries, so the rename must change
        // both.
        db.insertPlaylistWithEntries("Road", "4,5");
        PlayListActivity activity = launch(PlayListActivity.class);
        row(activity, "FAVORITES").performLongClick();
        activity.findViewById(R.id.editLayout).performClick();
        // FAVORITES cannot be renamed; pressing edit shows the edit_playlist_error toast.
        assertEquals(activity.getString(R.string.edit_playlist_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.backLayout).performClick();

        row(activity, "Road").performLongClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.editLayout));
        activity.findViewById(R.id.editLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.edit_play_list), text(dialog.findViewById(R.id.playTitle)));
        // The rename dialog has its own title and starts with the current name filled in.
        assertEquals("Road", text(dialog.findViewById(R.id.editPlaylist)));
        submit("Trip");

        assertEquals(Arrays.asList("Trip", "FAVORITES"), names(activity));
        assertFalse(db.playlistExists("Road"));
        Cursor c = db.queryPlaylistByName("Trip");
        assertEquals(2, c.getCount());
        c.close();
        assertEquals(View.GONE, visibility(activity, R.id.unListLayout));
    }

    @Test
    public void deletingKeepsFavoritesWithItsSongs() {
        db.insertPlaylistWithEntries("FAVORITES", "7");
        // FAVORITES carries song 7 and Road is empty, so the test can check that the delete keeps
        // FAVORITES' entries.
        db.insertPlaylist("Road");
        PlayListActivity activity = launch(PlayListActivity.class);
        row(activity, "FAVORITES").performLongClick();
        // While selecting, a tap adds Road to the selection, so both playlists are marked for
        // deletion.
        row(activity, "Road").performClick();
        activity.findViewById(R.id.deleteLayout).performClick();
        // The task's background part has run, and the list was told of every change so far.
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(list.getAdapter().getCount(), list.getCount());
        // Idles the main looper so work the delete queued there has run.
        idle();

        assertEquals(activity.getString(R.string.delete_playlist_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("FAVORITES"), names(activity));
        assertEquals("1", text(activity.findViewById(R.id.total_playlists)));
        assertFalse(db.playlistExists("Road"));
        Cursor c = db.queryPlaylistByName("FAVORITES");
        // FAVORITES stays with its entry 7 in the PLAYLISTS column; only Road is deleted.
        assertEquals("7", c.getString(c.getColumnIndexOrThrow("PLAYLISTS")));
        c.close();
    }

    @Test
    public void selectAllTogglesEveryRowAndBackUnwindsSelectionThenSearchThenCloses() {
        db.insertPlaylist("Road");
        PlayListActivity activity = launch(PlayListActivity.class);
        row(activity, "Road").performLongClick();
        activity.findViewById(R.id.selectAllLayout).performClick();
        ViewGroup list = rows(activity, R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        }
        // A second select all clears every row and closes the selection bar.
        activity.findViewById(R.id.selectAllLayout).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.unListLayout));

        row(activity, "Road").performLongClick();
        // Back unwinds one layer at a time: the selection first, then the search, then the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.unListLayout));
        ((EditText) activity.findViewById(R.id.search_text)).setText("zz");
        // zz matches nothing; this Back clears it, so both playlists show again and the screen
        // stays open.
        activity.onBackPressed();
        assertEquals(2, names(activity).size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
