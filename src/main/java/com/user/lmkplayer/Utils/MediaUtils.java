package com.user.lmkplayer.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Media-store queries, time formatting, theme backgrounds and bitmap helpers shared by the screens.
 * A MediaItem's name holds DISPLAY_NAME, its duration the DURATION in ms as text and its uri the
 * DATA file path.
 */
public class MediaUtils {

    private static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};

    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE};

    private MediaUtils() {
    }

    /**
     * Screen background: a top-to-bottom linear gradient from the colour to a darker shade of it.
     */
    public static Drawable createGradientDrawable(int color) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color, darker(color, 0.45f)});
    }

    /**
     * Dialog panel background: a gentle gradient with rounded corners.
     */
    public static Drawable createFlatGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color, darker(color, 0.8f)});
        drawable.setCornerRadius(12f);
        return drawable;
    }

    /** Background of the theme and skin screens and their colour preview. */
    public static Drawable getThemeBackground(int color) {
        return createGradientDrawable(color);
    }

    /** Background of the settings dialogs. */
    public static Drawable getDialogBackground(int color) {
        return createFlatGradientDrawable(color);
    }

    /** Background of the settings screen. */
    public static Drawable getLayoutBackground(int color) {
        return createGradientDrawable(color);
    }

    private static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    /**
     * All music with a title, sorted by title. Never null.
     */
    public static List<MediaItem> queryAudioFiles(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                AUDIO_PROJECTION, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''",
                null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        return parseAudioCursor(cursor);
    }

    /**
     * All videos with a title, sorted by title. Never null.
     */
    public static List<MediaItem> queryVideoFiles(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION, MediaStore.Video.Media.TITLE + " != ''",
                null, "LOWER(" + MediaStore.Video.Media.TITLE + ") ASC");
        return parseVideoCursor(cursor);
    }

    /**
     * One MediaItem per audio row, in cursor order; closes the cursor. A null cursor gives an
     * empty list.
     */
    public static List<MediaItem> parseAudioCursor(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String displayName = text(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
                items.add(new MediaItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
                        displayName, text(cursor, MediaStore.Audio.Media.DURATION),
                        text(cursor, MediaStore.Audio.Media.ALBUM), text(cursor, MediaStore.Audio.Media.ALBUM_ID),
                        text(cursor, MediaStore.Audio.Media.ARTIST), text(cursor, MediaStore.Audio.Media.DATA),
                        text(cursor, MediaStore.Audio.Media.TITLE), displayName));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * One MediaItem per video row, in cursor order; closes the cursor. A null cursor gives an
     * empty list.
     */
    public static List<MediaItem> parseVideoCursor(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String displayName = text(cursor, MediaStore.Video.Media.DISPLAY_NAME);
                items.add(new MediaItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                        displayName, text(cursor, MediaStore.Video.Media.DURATION),
                        text(cursor, MediaStore.Video.Media.DATA), text(cursor, MediaStore.Video.Media.TITLE),
                        displayName));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Drops the items that still carry their selection flag from a screen's full list, so that a
     * later search over that list does not bring removed items back.
     */
    public static void removeSelected(List<MediaItem> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isSelected())
                items.remove(i);
        }
    }

    /**
     * Length text for the lists, in the same form as formatTime, so that the player's end time
     * keeps its form once the position poll takes over.
     */
    public static String formatTimeHms(long timeMs) {
        return formatTime(timeMs);
    }

    /**
     * Clock text: 3725000 gives "1:02:05", 65000 gives "01:05" (no hours field under one hour).
     */
    public static String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** current as a percentage (0-100) of total; 0 while total is 0. */
    public static int percentOf(long current, long total) {
        if (total == 0) {
            return 0;
        }
        return (int) (current * 100 / total);
    }

    /** The part of total that the percentage stands for (inverse of percentOf). */
    public static int scaleByPercent(int percent, int total) {
        return (int) ((long) percent * total / 100);
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order. */
    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Writes the bitmap as a new JPEG in "<external storage>/LA Player/Snapshots" (created when
     * missing) and returns its file.
     */
    public static File saveSnapshot(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "LA Player/Snapshots");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "Snapshot_" + stamp + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "Snapshot_" + stamp + "_" + i + ".jpg");
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.log("MediaUtils", "Snapshot not saved: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file;
    }

    /**
     * Decodes a drawable resource subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0
                && (options.outHeight > reqHeight || options.outWidth > reqWidth)) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
