/*
 * Serves both volumes from the same in-memory tables, so a row inserted under one volume is listed
 * under the other too, unlike the device's media store, which keeps volumes apart.
 */
package mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the device's media store (authority "media"), which the JVM has not got: audio
 * and video rows in an in-memory SQLite database, queried with the caller's own projection,
 * selection and sort order. Albums are derived from the audio rows. The host (the start class or
 * a test) registers it and inserts the rows that are its input. Like the device's, it answers the
 * scanner broadcast (ACTION_MEDIA_SCANNER_SCAN_FILE): a scanned file that is gone loses its row.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int ALBUMS = 5;

    private static final String COMMON = "_id integer primary key autoincrement, _data text, "
            + "_display_name text, title text, duration integer, _size integer, mime_type text, "
            + "date_added integer, date_modified integer, artist text, album text, ";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    private final BroadcastReceiver scanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getData().getPath();
            // A file that still exists keeps its row unchanged, whereas the device's scanner adds
            // or refreshes it.
            if (!new File(path).exists()) {
                db.delete("audio", "_data=?", new String[]{path});
                db.delete("video", "_data=?", new String[]{path});
            }
        }
    };

    @Override
    public boolean onCreate() {
        for (String volume : new String[]{"external", "internal"}) {
            matcher.addURI("media", volume + "/audio/media", AUDIO);
            matcher.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            matcher.addURI("media", volume + "/video/media", VIDEO);
            matcher.addURI("media", volume + "/video/media/#", VIDEO_ID);
            matcher.addURI("media", volume + "/audio/albums", ALBUMS);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (" + COMMON + "album_id integer, artist_id integer, "
                + "track integer, year integer, composer text, bookmark integer, "
                + "is_music integer default 1, is_ringtone integer default 0, "
                + "is_notification integer default 0, is_alarm integer default 0, is_podcast integer default 0)");
        db.execSQL("create table video (" + COMMON + "datetaken integer, category text, "
                + "description text, height integer, width integer, resolution text, bookmark integer)");
        // album_key here is the album name itself, whereas the device's store holds a computed
        // collation key.
        db.execSQL("create view albums as select album_id as _id, album, artist, null as album_art, "
                + "count(*) as numsongs, album as album_key from audio group by album_id");
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        getContext().registerReceiver(scanner, scan);
        return true;
    }

    private String table(Uri uri) {
        switch (matcher.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            case ALBUMS:
                return "albums";
            default:
                throw new IllegalArgumentException("Unknown media Uri " + uri);
        }
    }

    /** Adds the row id of an item Uri to the selection. */
    private String where(Uri uri, String selection) {
        int match = matcher.match(uri);
        if (match != AUDIO_ID && match != VIDEO_ID) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " and (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The device's media store returns a MIME type for these Uris; this stub gives null.
        return null;
    }
}
