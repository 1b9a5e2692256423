package com.user.lmkplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.user.lmkplayer.Utils.AudioFolderFilter;
import com.user.lmkplayer.Utils.VideoFileFilter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric and prints the screen it reaches. It does the host's part
 * only: registers the media-store stand-in with the audio and video files of the folder named by
 * the first argument (or -Dmedia.dir), gives MediaPlayer their media info, grants the storage
 * permission when the app asks for it, starts the launcher activity, runs the main looper past
 * the splash's delay and follows each started activity. Not a test: surefire's patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("media.dir", args[0]);
        }
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MediaStoreFixture.install();
        File[] files = new File(System.getProperty("media.dir", ".")).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                addToMediaStore(file);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = launch(intent);
            // The next of the app's own activities that this one started, past the system's.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && (intent.getComponent() == null
                    || !context.getPackageName().equals(intent.getComponent().getPackageName())));
        }
        print(activity.getWindow().getDecorView(), "");
    }

    /** Starts the activity of the intent, answers its permission request and runs its delays. */
    private static Activity launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // The user taps "Allow" on the system's permission dialog.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    private static final Map<String, Long> albumIds = new HashMap<>();

    /**
     * Inserts an audio or video row for the file, with the tags that MediaMetadataRetriever
     * knows, else what a device's scanner uses: the file name as title, the folder as album.
     */
    private static void addToMediaStore(File file) {
        // The directory page's filters tell audio and video files by their names.
        boolean audio = new AudioFolderFilter().accept(file);
        if (!file.isFile() || !audio && !new VideoFileFilter().accept(file)) {
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String title = null, artist = null, album = null, duration = null;
        try {
            retriever.setDataSource(file.getAbsolutePath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            // Unknown to the retriever: the defaults below apply.
        }
        int durationMs = duration == null ? 0 : Integer.parseInt(duration);
        ContentValues values = MediaStoreFixture.common(file, title != null ? title : name.substring(0, dot),
                durationMs, URLConnection.guessContentTypeFromName(name));
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (audio) {
            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            album = album != null ? album : file.getParentFile().getName();
            Long albumId = albumIds.get(album);
            if (albumId == null) {
                albumId = albumIds.size() + 1L;
                albumIds.put(album, albumId);
            }
            values.put(MediaStore.Audio.Media.ARTIST, artist != null ? artist : "<unknown>");
            values.put(MediaStore.Audio.Media.ALBUM, album);
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        }
        MediaStoreFixture.insert(table, file, values, durationMs);
    }

    /** Prints each visible view: class, id name, size and text, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
