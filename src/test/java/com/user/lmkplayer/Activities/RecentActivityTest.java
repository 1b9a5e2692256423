package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recently played songs and videos: listed per player type, played again, removed, and a
 * missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    private static final String OLD = "2000-01-01 00:00:00";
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

    /** Records a song in recents as the player does, with the columns MediaListAdapter2 writes. */
    private void playedSong(String file, String title) {
        int id = (int) MediaStoreFixture.addAudio(file, title, "Ann", "First", 1, 61000);
        db.insertRecentAudio(id, title + ".mp3", "61000", "First", "1", "Ann",
                MediaStoreFixture.external(file).getAbsolutePath(), title, OLD);
    }

    private void playedVideo(String file, String title) {
        int id = (int) MediaStoreFixture.addVideo(file, title, 90000);
        db.insertRecentVideo(id, title + ".mp4", "90000", MediaStoreFixture.external(file).getAbsolutePath(), title, OLD);
    }

    static <T extends Activity> T launch(Class<T> type, String playerType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("player_type", playerType);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView cards(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.favRecyclerview);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    static List<String> titles(Activity activity) {
        RecyclerView recycler = cards(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.player_title)).getText().toString());
        }
        return titles;
    }

    static View card(Activity activity, int position) {
        return cards(activity).getChildAt(position).findViewById(R.id.player_card_view);
    }

    private String date(String table) {
        Cursor c = db.queryTable(table);
        String date = c.getString(c.getColumnIndexOrThrow("KEY_RECENT_DATE"));
        c.close();
        return date;
    }

    @Test
    public void listsTheRecentsOfItsPlayerType() {
        playedSong("Music/beta.mp3", "Beta");
        playedVideo("Movies/trip.mp4", "Trip");

        RecentActivity audio = launch(RecentActivity.class, "AUDIO_PLAYER");
        assertEquals(audio.getString(R.string.recents), ((TextView) audio.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Beta"), titles(audio));
        assertEquals(Arrays.asList("Trip"), titles(launch(RecentActivity.class, "VIDEO_PLAYER")));
    }

    @Test
    public void aTapPlaysAgainAndRecordsTheTime() {
        playedSong("Music/beta.mp3", "Beta");
        playedVideo("Movies/trip.mp4", "Trip");

        RecentActivity audio = launch(RecentActivity.class, "AUDIO_PLAYER");
        card(audio, 0).performClick();
        Intent song = shadowOf(audio).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(0, song.getIntExtra("SONG_POSITION", -1));
        assertTrue(date("RECENTS_AUDIO_TABLE").compareTo(OLD) > 0);

        RecentActivity video = launch(RecentActivity.class, "VIDEO_PLAYER");
        card(video, 0).performClick();
        Intent clip = shadowOf(video).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(0, clip.getIntExtra("VIDEO_POSITION", -1));
        assertTrue(date("RECENTS_VIDEO_TABLE").compareTo(OLD) > 0);
    }

    @Test
    public void selectedRecentsAreRemovedFromListAndTable() {
        playedVideo("Movies/trip.mp4", "Trip");
        playedVideo("Movies/walk.mp4", "Walk");
        RecentActivity activity = launch(RecentActivity.class, "VIDEO_PLAYER");
        String removed = titles(activity).get(0);

        card(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playListLayout).getVisibility());
        activity.findViewById(R.id.unsentLayout).performClick();

        List<String> left = titles(activity);
        assertEquals(1, left.size());
        assertFalse(left.contains(removed));
        assertEquals(1, db.queryTable("RECENTS_VIDEO_TABLE").getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.playListLayout).getVisibility());
    }

    @Test
    public void aMissingSongShowsFileNotFoundAndOkDropsIt() {
        playedSong("Music/beta.mp3", "Beta");
        assertTrue(MediaStoreFixture.external("Music/beta.mp3").delete());
        RecentActivity activity = launch(RecentActivity.class, "AUDIO_PLAYER");

        card(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.file_not_found),
                ((TextView) dialog.findViewById(R.id.textViewPlus2)).getText().toString());
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, titles(activity).size());
    }
}
