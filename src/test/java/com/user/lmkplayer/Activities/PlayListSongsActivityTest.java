package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The songs of one playlist: add, list, search, select, remove, play and set as ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListSongsActivityTest {

    private PlaylistDatabase db;
    private long alpha, beta, gamma;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alpha = MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 1, 61000);
        beta = MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "First", 1, 62000);
        gamma = MediaStoreFixture.addAudio("Music/gamma.mp3", "Gamma", "Cid", "Second", 2, 63000);
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private ActivityController<PlayListSongsActivity> controller(String playlist) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListSongsActivity.class)
                .putExtra("playlist_group_name", playlist);
        ActivityController<PlayListSongsActivity> controller =
                Robolectric.buildActivity(PlayListSongsActivity.class, intent).setup();
        idle();
        return controller;
    }

    private PlayListSongsActivity open(String ids) {
        db.insertPlaylist("Road");
        db.insertPlaylistWithEntries("Road", ids);
        return controller("Road").get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        return listView;
    }

    private static List<String> titles(Activity activity) {
        ListView listView = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            titles.add(((TextView) listView.getChildAt(i).findViewById(R.id.playListName)).getText().toString());
        }
        return titles;
    }

    private static int position(Activity activity, String title) {
        int position = titles(activity).indexOf(title);
        assertTrue("no row " + title, position >= 0);
        return position;
    }

    private static void longPress(Activity activity, String title) {
        ListView listView = list(activity);
        int position = position(activity, title);
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(position), position, position);
    }

    /** Taps the row and returns the title of the song that the player was handed. */
    private static String tapAndGetPlayedTitle(Activity activity, int position) {
        ListView listView = list(activity);
        listView.performItemClick(listView.getChildAt(position), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        int songPosition = started.getIntExtra("SONG_POSITION", -1);
        assertEquals(position, songPosition);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        return app.getItems().get(songPosition).getDuration();
    }

    @Test
    public void songsAddedThroughSongListAreListed() {
        db.insertPlaylist("Road");
        ActivityController<PlayListSongsActivity> controller = controller("Road");
        PlayListSongsActivity activity = controller.get();
        assertEquals("Road", ((TextView) activity.findViewById(R.id.albumName)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.total_songs)).getText().toString());

        activity.findViewById(R.id.addLayout).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), add.getComponent().getClassName());
        SongListActivity songList = Robolectric.buildActivity(SongListActivity.class, add).setup().get();
        idle();
        RecyclerView songs = songList.findViewById(R.id.song_card_recycler);
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 2000);
        for (int i = 0; i < songs.getChildCount(); i++) {
            View card = songs.getChildAt(i);
            String title = ((TextView) card.findViewById(R.id.player_title)).getText().toString();
            if (!title.equals("Beta")) {
                card.findViewById(R.id.player_card_view).performClick();
            }
        }
        songList.findViewById(R.id.tickLayout).performClick();
        assertTrue(songList.isFinishing());

        controller.pause().resume();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Gamma")), new HashSet<>(titles(activity)));
        assertEquals("2", ((TextView) activity.findViewById(R.id.total_songs)).getText().toString());
    }

    @Test
    public void searchFiltersByTitleAndALongPressThenSelects() {
        PlayListSongsActivity activity = open(alpha + "," + beta + "," + gamma);
        ((EditText) activity.findViewById(R.id.search_text)).setText("MM");
        assertEquals(Arrays.asList("Gamma"), titles(activity));

        longPress(activity, "Gamma");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unListLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videoSearchLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ringToneLayout).getVisibility());
    }

    @Test
    public void tapPlaysTheTappedSong() {
        PlayListSongsActivity activity = open(alpha + "," + beta + "," + gamma);
        int position = position(activity, "Beta");
        assertEquals("Beta", tapAndGetPlayedTitle(activity, position));
    }

    @Test
    public void removalKeepsEachRowWithItsSong() {
        PlayListSongsActivity activity = open(alpha + "," + beta + "," + gamma);
        List<String> before = titles(activity);
        String removed = before.get(0);
        longPress(activity, removed);
        activity.findViewById(R.id.minusLayout).performClick();
        idle();

        List<String> after = titles(activity);
        assertEquals(2, after.size());
        assertFalse(after.contains(removed));
        assertEquals("2", ((TextView) activity.findViewById(R.id.total_songs)).getText().toString());
        for (int i = 0; i < after.size(); i++) {
            assertEquals(after.get(i), tapAndGetPlayedTitle(activity, i));
        }
        Cursor c = db.queryPlaylistByName("Road");
        HashSet<String> stored = new HashSet<>();
        do {
            String ids = c.getString(c.getColumnIndexOrThrow("PLAYLISTS"));
            if (ids != null) stored.addAll(Arrays.asList(ids.split(",")));
        } while (c.moveToNext());
        c.close();
        assertEquals(2, stored.size());
    }

    @Test
    public void setAsRingtoneWritesTheSongWithItsFileSize() {
        PlayListSongsActivity activity = open(alpha + "," + beta + "," + gamma);
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        longPress(activity, "Beta");
        activity.findViewById(R.id.ringToneLayout).performClick();
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(grant, Activity.RESULT_OK, null);
        idle();

        File file = MediaStoreFixture.external("Music/beta.mp3");
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.IS_RINGTONE},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(file.length(), c.getLong(1));
        assertEquals(1, c.getInt(2));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertEquals(c.getLong(0), Long.parseLong(ringtone.getLastPathSegment()));
        c.close();
        assertEquals("Beta " + activity.getString(R.string.set_as_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.unListLayout).getVisibility());
    }
}
