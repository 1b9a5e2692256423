/*
 * Wraps a SQLite database with tables for playlists, recently played audio, recently played video
 * and favourites. open() must run first, since it builds the helper and obtains the writable
 * database that every other method uses; close() releases it. Recents and favourites are keyed by
 * a unique media id, so inserting the same id again replaces the row, while playlists get
 * autoincrement ids and are looked up by name. Query methods return cursors already moved to their
 * first row, for the caller to read and close.
 */
package com.user.lmkplayer.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlaylistDatabase {

    private Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Set by queryTable, queryPlaylists and queryRecents to the cursor each returns; the next such
     * call overwrites the reference.
     */
    private Cursor cursor = null;

    public PlaylistDatabase(Context context) {
        this.context = context;
    }

    /**
     * Database helper inner class
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs when the database file is first created; the IF NOT EXISTS clauses also let
         * onUpgrade call it after dropping the tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            /*
             * Playlist table: one row per playlist name, with its entries
             * stored in PLAYLISTS.
             */
            String dbCreatePlaylistTable = "create table if not exists PLAYLIST_TABLE ("
                    + "KEY_ID integer primary key autoincrement,PLAYLIST_NAME text, "
                    + "PLAYLISTS text);";

            // KEY_ID is UNIQUE but not the primary key, so a replace-on-conflict insert with an
            // existing media id deletes the old row and writes the new one, e.g. replaying id 42
            // refreshes its KEY_RECENT_DATE.
            String dbCreateRecentAudioTable = "create table if not exists RECENTS_AUDIO_TABLE ("
                    + "KEY_ID integer UNIQUE,"
                    + "KEY_DISPLAY_NAME text, "
                    + "KEY_DURATION text, "
                    + "KEY_ALBUM text, "
                    + "KEY_ALBUM_ID text, "
                    + "KEY_ARTIST text, "
                    + "KEY_DATA text, "
                    + "KEY_TITLE text, "
                    + "KEY_RECENT_DATE DATETIME);";

            String dbCreateRecentVideoTable = "create table if not exists RECENTS_VIDEO_TABLE ("
                    + "KEY_ID integer UNIQUE,"
                    + "KEY_DISPLAY_NAME text, "
                    + "KEY_DURATION text, "
                    + "KEY_DATA text, "
                    + "KEY_TITLE text, "
                    + "KEY_RECENT_DATE DATETIME);";

            // KEY_FAVORITE is free text; insertFavorite stores whatever string the caller passes.
            String dbCreateFavoritesTable = "create table if not exists FAVORITES_TABLE ("
                    + "KEY_ID integer UNIQUE,"
                    + "KEY_DISPLAY_NAME text, "
                    + "KEY_DURATION text, "
                    + "KEY_DATA text, "
                    + "KEY_TITLE text, "
                    + "KEY_FAVORITE text);";

            db.execSQL(dbCreateRecentVideoTable);
            db.execSQL(dbCreateFavoritesTable);
            db.execSQL(dbCreatePlaylistTable);
            db.execSQL(dbCreateRecentAudioTable);
        }

        /**
         * Any version change drops all four tables and recreates them, so stored playlists,
         * recents and favourites are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS RECENTS_AUDIO_TABLE");
            db.execSQL("DROP TABLE IF EXISTS RECENTS_VIDEO_TABLE");
            db.execSQL("DROP TABLE IF EXISTS FAVORITES_TABLE");
            db.execSQL("DROP TABLE IF EXISTS PLAYLIST_TABLE");
            onCreate(db);
        }
    }

    /**
     * Query a table
     */
    public Cursor queryTable(String db) {
        // distinct is true, so identical rows collapse into one. On an empty result moveToFirst
        // fails, so callers check getCount() before reading columns.
        cursor = database.query(true, db, null, null, null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Query playlists
     */
    public Cursor queryPlaylists() {
        cursor = database.query(true, "PLAYLIST_TABLE", null, null, null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Insert a playlist name into the playlist database
     */
    public long insertPlaylist(String playlistName) {
        ContentValues initialValues = buildPlaylistNameValues(playlistName);

        // PLAYLIST_NAME has no unique constraint and KEY_ID is assigned fresh, so the replace
        // policy has nothing to conflict with and a repeated name adds a second row;
        // playlistExists tells whether a name is taken. Returns the new row id, or -1 on failure.
        return database.insertWithOnConflict("PLAYLIST_TABLE", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Query a playlist by name
     */
    public Cursor queryPlaylistByName(String playlistName) {
        String selectQuery = "SELECT * FROM PLAYLIST_TABLE WHERE PLAYLIST_NAME=?";

        // String.valueOf turns a null name into the text null, which matches only a playlist
        // literally named that.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(playlistName)});

        if (c != null) {
            c.moveToFirst();
        }

        return c;

    }

    public boolean playlistExists(String playlistName) {
        String selectQuery = "SELECT * FROM PLAYLIST_TABLE WHERE PLAYLIST_NAME=?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(playlistName)});
        // Only the row count matters; the cursor is closed on both paths before returning.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Insert a playlist together with its entries
     */
    public long insertPlaylistWithEntries(String playlistName, String mediaItemName) {
        // Like insertPlaylist, this always adds a new row; an existing playlist's entries change
        // through updatePlaylistEntries by row id.
        ContentValues initialValues = createPlaylistTableInitialValuesWithEntry(playlistName, mediaItemName);

        return database.insertWithOnConflict("PLAYLIST_TABLE", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Update the entries of the playlist with the given row id
     */
    public void updatePlaylistEntries(int rowIndex, String mediaItemName) {
        ContentValues args = new ContentValues();
        // PLAYLISTS holds the whole entry text, so this replaces the stored value rather than
        // appending to it.
        args.put("PLAYLISTS", mediaItemName);

        // rowIndex is concatenated into the clause; an id that matches nothing updates zero rows
        // without error.
        database.update("PLAYLIST_TABLE", args, "KEY_ID=" + rowIndex, null);
    }

    /**
     * Add a recently played audio entry
     */
    public long insertRecentAudio(int mediaId, String mDisplayName, String mDuration, String mAlbum, String mAlbumId, String mArtist, String mData, String mTitle, String dateTime) {
        ContentValues initialValues = buildRecentAudioValues(mediaId, mDisplayName, mDuration, mAlbum, mAlbumId, mArtist, mData, mTitle, dateTime);

        // Returns the new row id, or -1 if the insert fails.
        return database.insertWithOnConflict("RECENTS_AUDIO_TABLE", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertRecentVideo(int mediaId, String mDisplayName, String mDuration, String mData, String mTitle, String dateTime) {
        ContentValues initialValues = buildRecentVideoValues(mediaId, mDisplayName, mDuration, mData, mTitle, dateTime);

        return database.insertWithOnConflict("RECENTS_VIDEO_TABLE", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insertFavorite(int mediaId, String mDisplayName, String mDuration, String mData, String mTitle, String favorite) {
        ContentValues initialValues = buildFavoriteValues(mediaId, mDisplayName, mDuration, mData, mTitle, favorite);

        // Also replaces by KEY_ID, so marking an item again overwrites its stored favourite value
        // instead of adding a duplicate.
        return database.insertWithOnConflict("FAVORITES_TABLE", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(String table, int id) {

        // table is used as given, so it must name a table keyed by KEY_ID; all four tables created
        // in onCreate qualify.
        database.delete(table,
                "KEY_ID=?",
                new String[]{String.valueOf(id)});
    }

    public void deleteFavorite(int id) {

        database.delete("FAVORITES_TABLE",
                "KEY_ID=?",
                new String[]{String.valueOf(id)});
    }

    public void renamePlaylist(String oldName, String newName) {
        ContentValues args = new ContentValues();
        args.put("PLAYLIST_NAME", newName);
        // Every row named oldName is renamed, duplicates included; if newName already exists, the
        // rows then share one name.
        database.update("PLAYLIST_TABLE", args, "PLAYLIST_NAME=?", new String[]{oldName});
    }

    public void deletePlaylist(String playlistName) {
        // Removes every row with that name, duplicates included.
        database.delete("PLAYLIST_TABLE",
                "PLAYLIST_NAME=?",
                new String[]{playlistName});
    }

    public Cursor queryRecents(String table) {
        // Newest first by KEY_RECENT_DATE, compared as stored; the date strings given to the
        // insert methods must sort in time order for this to hold, e.g. a year-first format.
        cursor = database.query(true, table, null, null, null, null, null, "KEY_RECENT_DATE DESC", null);

        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    private ContentValues createPlaylistTableInitialValuesWithEntry(String playlistName, String mediaItemName) {
        ContentValues args = new ContentValues();
        args.put("PLAYLIST_NAME", playlistName);
        args.put("PLAYLISTS", mediaItemName);

        return args;
    }

    private ContentValues buildPlaylistNameValues(String playlistName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("PLAYLIST_NAME", playlistName);

        return initialValues;
    }

    /**
     * Keys here must match the column names in onCreate exactly; an unknown column makes the
     * insert fail and return -1.
     */
    private ContentValues buildRecentAudioValues(int mediaId, String mDisplayName, String mDuration, String mAlbum, String mAlbumId, String mArtist, String mData, String mTitle, String dateTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_ID", mediaId);
        initialValues.put("KEY_DISPLAY_NAME", mDisplayName);
        initialValues.put("KEY_DURATION", mDuration);
        initialValues.put("KEY_ALBUM", mAlbum);
        initialValues.put("KEY_ALBUM_ID", mAlbumId);
        initialValues.put("KEY_ARTIST", mArtist);
        initialValues.put("KEY_DATA", mData);
        initialValues.put("KEY_TITLE", mTitle);
        initialValues.put("KEY_RECENT_DATE", dateTime);

        return initialValues;
    }

    private ContentValues buildRecentVideoValues(int mediaId, String mDisplayName, String mDuration, String mData, String mTitle, String dateTime) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_ID", mediaId);
        initialValues.put("KEY_DISPLAY_NAME", mDisplayName);
        initialValues.put("KEY_DURATION", mDuration);
        initialValues.put("KEY_DATA", mData);
        initialValues.put("KEY_TITLE", mTitle);
        initialValues.put("KEY_RECENT_DATE", dateTime);

        return initialValues;
    }

    private ContentValues buildFavoriteValues(int mediaId, String mDisplayName, String mDuration, String mData, String mTitle, String favorite) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("KEY_ID", mediaId);
        initialValues.put("KEY_DISPLAY_NAME", mDisplayName);
        initialValues.put("KEY_DURATION", mDuration);
        initialValues.put("KEY_DATA", mData);
        initialValues.put("KEY_TITLE", mTitle);
        initialValues.put("KEY_FAVORITE", favorite);

        return initialValues;
    }

    // Opens the database for writing
    public PlaylistDatabase open() {
        // getWritableDatabase creates the file and runs onCreate on first use; raising the version
        // number here would run onUpgrade and wipe the data.
        dbHelper = new DatabaseHelper(context, "LAPLAYER_DATABASE", null, 1);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        // Close returned cursors first, since closing the helper closes the database they read
        // from.
        dbHelper.close();
    }
}
