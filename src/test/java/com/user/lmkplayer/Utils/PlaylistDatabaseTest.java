/*
 * Drives PlaylistDatabase against Robolectric's SQLite. Each test gets an instance opened in
 * @Before and closed in @After. The tests cover renaming playlists, adding and deleting
 * favourites, the order and replacement of recent rows, and a version upgrade that empties the
 * tables. Cursors are read straight after the query, with no moveToFirst, so these tests depend on
 * the returned cursors already standing on their first row.
 */
package com.user.lmkplayer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/**
 * The playlist, favourites and recents tables as the screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * Assigned by open() before every test and closed by close() after it.
     */
    private PlaylistDatabase db;

    @Before
    public void open() {
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void playlistIsInsertedRenamedAndFoundByName() {
        db.insertPlaylist("Road");
        db.renamePlaylist("Road", "Trip");
        // The rename replaces the old name rather than copying it, so Road is gone once Trip
        // exists.
        assertFalse(db.playlistExists("Road"));
        Cursor c = db.queryPlaylistByName("Trip");
        // getString is called with no move first, which throws unless the cursor already stands on
        // its single row.
        assertEquals(1, c.getCount());
        assertEquals("Trip", c.getString(c.getColumnIndex("PLAYLIST_NAME")));
        c.close();
    }

    @Test
    public void favouriteIsAddedAndDeleted() {
        db.insertFavorite(7, "clip.mp4", "60000", "/sdcard/clip.mp4", "clip", "2026-12-16 10:00:00");
        // The same holds here: the cursor from queryTable must already be on the favourite's row
        // for getString to read it.
        Cursor c = db.queryTable("FAVORITES_TABLE");
        assertEquals(1, c.getCount());
        assertEquals("/sdcard/clip.mp4", c.getString(c.getColumnIndex("KEY_DATA")));
        // Deletion goes by the id passed first to insertFavorite, 7 here, so the table drops back
        // to zero rows.
        db.deleteFavorite(7);
        assertEquals(0, db.queryTable("FAVORITES_TABLE").getCount());
    }

    @Test
    public void recentsAreReadBackNewestFirst() {
        db.insertRecentVideo(1, "a.mp4", "1000", "/v/a.mp4", "a", "2026-12-16 10:00:00");
        db.insertRecentVideo(2, "b.mp4", "2000", "/v/b.mp4", "b", "2026-12-16 11:00:00");
        db.insertRecentAudio(3, "s.mp3", "3000", "Album", "9", "Artist", "/m/s.mp3", "s", "2026-12-16 09:00:00");
        // The row added last comes first: b, played at 11:00, is read before a, played at 10:00.
        Cursor video = db.queryRecents("RECENTS_VIDEO_TABLE");
        assertEquals(2, video.getCount());
        assertEquals("/v/b.mp4", video.getString(video.getColumnIndex("KEY_DATA")));
        // Audio recents live in their own table, so the two video rows do not show up in this
        // count.
        Cursor audio = db.queryRecents("RECENTS_AUDIO_TABLE");
        assertEquals(1, audio.getCount());
        assertEquals("Artist", audio.getString(audio.getColumnIndex("KEY_ARTIST")));
        // Replaying the same item replaces its row instead of adding one.
        db.insertRecentVideo(1, "a.mp4", "1000", "/v/a.mp4", "a", "2026-12-16 12:00:00");
        // Re-inserting id 1 at 12:00 keeps the count at 2 and puts a on top, and moveToNext then
        // reaches b as the second row.
        video = db.queryRecents("RECENTS_VIDEO_TABLE");
        assertEquals(2, video.getCount());
        assertEquals("/v/a.mp4", video.getString(video.getColumnIndex("KEY_DATA")));
        assertTrue(video.moveToNext());
    }

    /** An install on version 1 opened by a build that raises the version to 2. */
    @Test
    public void anUpgradeRecreatesTheTables() throws Exception {
        // One row is written first, so an empty table afterwards shows that the upgrade ran.
        db.insertFavorite(7, "clip.mp4", "60000", "/sdcard/clip.mp4", "clip", "2026-12-16 10:00:00");
        // The helper below then opens the file by itself, and @After's close later runs on this
        // instance, which is already closed.
        db.close();
        // DatabaseHelper is an inner class of PlaylistDatabase, so its constructor takes the
        // enclosing instance first. setAccessible lets the test call it whatever its access is.
        Constructor<?> helper = Class.forName(PlaylistDatabase.class.getName() + "$DatabaseHelper").getDeclaredConstructor(
                PlaylistDatabase.class, Context.class, String.class, SQLiteDatabase.CursorFactory.class, int.class);
        helper.setAccessible(true);
        // The name must match the file PlaylistDatabase opens. Version 2 is above the stored one,
        // so SQLiteOpenHelper runs onUpgrade at the first getWritableDatabase call.
        SQLiteOpenHelper upgraded = (SQLiteOpenHelper) helper.newInstance(db, RuntimeEnvironment.getApplication(), "LAPLAYER_DATABASE", null, 2);
        Cursor favourites = upgraded.getWritableDatabase().query("FAVORITES_TABLE", null, null, null, null, null, null);
        // The favourite written above is gone, because the upgrade recreated FAVORITES_TABLE.
        assertEquals(0, favourites.getCount());
        favourites.close();
        upgraded.close();
    }
}
