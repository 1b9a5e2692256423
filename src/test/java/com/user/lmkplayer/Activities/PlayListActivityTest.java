package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list of playlists: FAVORITES, create, rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

    private PlaylistDatabase db;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private PlayListActivity launch() {
        PlayListActivity activity = Robolectric.setupActivity(PlayListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(PlayListActivity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        return listView;
    }

    private static List<String> names(PlayListActivity activity) {
        ListView listView = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            names.add(((TextView) listView.getChildAt(i).findViewById(R.id.playListName)).getText().toString());
        }
        return names;
    }

    private static View row(PlayListActivity activity, String name) {
        ListView listView = list(activity);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.playListName)).getText().toString().equals(name)) {
                return row.findViewById(R.id.playListLayout);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types name into the open playlist dialog and presses OK. */
    private static void submit(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editPlaylist)).setText(name);
        dialog.findViewById(R.id.ok_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(PlayListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void favoritesIsListedAtStart() {
        PlayListActivity activity = launch();
        assertEquals(Arrays.asList("FAVORITES"), names(activity));
        assertEquals("1", text(activity, R.id.total_playlists));
        assertEquals(activity.getString(R.string.playLists), text(activity, R.id.albumName));
    }

    @Test
    public void createRefusesEmptyAndDuplicateNamesThenOpensTheNewPlaylist() {
        PlayListActivity activity = launch();
        activity.findViewById(R.id.addLayout).performClick();

        submit("");
        assertEquals(activity.getString(R.string.empy_playlist), ShadowToast.getTextOfLatestToast());
        submit(" favorites ");
        assertEquals(activity.getString(R.string.dupli_playlist), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit("Road");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("FAVORITES", "Road"), names(activity));
        assertEquals("2", text(activity, R.id.total_playlists));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayListSongsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Road", started.getStringExtra(activity.getString(R.string.playlist_group_name)));
    }

    @Test
    public void renameChangesEveryRowOfThePlaylistAndRefusesFavorites() {
        db.insertPlaylist("Road");
        db.insertPlaylistWithEntries("Road", "4,5");
        PlayListActivity activity = launch();

        row(activity, "FAVORITES").performLongClick();
        activity.findViewById(R.id.editLayout).performClick();
        assertEquals(activity.getString(R.string.edit_playlist_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.backLayout).performClick();

        row(activity, "Road").performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unListLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editLayout).getVisibility());
        activity.findViewById(R.id.editLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.edit_play_list),
                ((TextView) dialog.findViewById(R.id.playTitle)).getText().toString());
        assertEquals("Road", ((EditText) dialog.findViewById(R.id.editPlaylist)).getText().toString());
        submit("Trip");

        assertEquals(Arrays.asList("Trip", "FAVORITES"), names(activity));
        assertFalse(db.playlistExists("Road"));
        Cursor c = db.queryPlaylistByName("Trip");
        assertEquals(2, c.getCount());
        c.close();
        assertEquals(View.GONE, activity.findViewById(R.id.unListLayout).getVisibility());
    }

    @Test
    public void deletingKeepsFavoritesWithItsSongs() {
        db.insertPlaylistWithEntries("FAVORITES", "7");
        db.insertPlaylist("Road");
        PlayListActivity activity = launch();

        row(activity, "FAVORITES").performLongClick();
        row(activity, "Road").performClick();
        activity.findViewById(R.id.deleteLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.delete_playlist_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("FAVORITES"), names(activity));
        assertEquals("1", text(activity, R.id.total_playlists));
        assertFalse(db.playlistExists("Road"));
        Cursor c = db.queryPlaylistByName("FAVORITES");
        List<String> entries = new ArrayList<>();
        do {
            entries.add(c.getString(c.getColumnIndexOrThrow("PLAYLISTS")));
        } while (c.moveToNext());
        c.close();
        assertTrue(entries.contains("7"));
    }
}
