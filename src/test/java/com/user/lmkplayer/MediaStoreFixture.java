package com.user.lmkplayer;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

/**
 * The host's part for tests and the start: registers the media-store stand-in, writes media
 * files under external storage, inserts their rows and gives MediaPlayer their media info (by
 * path, file Uri and content Uri).
 */
public final class MediaStoreFixture {

    private MediaStoreFixture() {
    }

    /** Registers the media-store stand-in under authority "media". */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Grants the storage permissions as a user would. */
    public static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file under external storage, e.g. external("Music/a.mp3"). */
    public static File external(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /**
     * Writes a small file at relativePath under external storage (unless it exists), inserts its
     * audio row and gives MediaPlayer its duration; returns the row id.
     */
    public static long addAudio(String relativePath, String title, String artist, String album,
                                long albumId, int durationMs) {
        File file = touch(external(relativePath));
        ContentValues values = common(file, title, durationMs, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, values, durationMs);
    }

    /** The same for a video: writes the file, inserts its row, gives MediaPlayer its duration. */
    public static long addVideo(String relativePath, String title, int durationMs) {
        File file = touch(external(relativePath));
        ContentValues values = common(file, title, durationMs, "video/mp4");
        values.put(MediaStore.Video.Media.WIDTH, 640);
        values.put(MediaStore.Video.Media.HEIGHT, 360);
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values, durationMs);
    }

    /** Gives MediaPlayer the duration of a file however it is opened. */
    public static void mediaInfo(File file, Uri contentUri, int durationMs) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getAbsolutePath())), info);
        if (contentUri != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, contentUri), info);
        }
    }

    /** The columns that audio and video rows share, for the file as it is. */
    static ContentValues common(File file, String title, int durationMs, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put("duration", durationMs);
        return values;
    }

    /** Inserts the row into the table and gives MediaPlayer the file's duration; returns the id. */
    static long insert(Uri table, File file, ContentValues values, int durationMs) {
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        mediaInfo(file, row, durationMs);
        return ContentUris.parseId(row);
    }

    private static File touch(File file) {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }
}
