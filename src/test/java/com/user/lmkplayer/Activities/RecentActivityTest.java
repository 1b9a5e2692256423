/*
 * Drives the recents screen under Robolectric in both player modes. Rows reach the recents tables
 * either directly, through playedSong and playedVideo, or along the real path from the home pages
 * and the audio player. The screen is then opened with a player_type extra and its cards are read
 * back. Each inserted row carries the OLD timestamp, so a replay shows up as a date that compares
 * greater. A MusicServiceRunner is shared by the tests and is stopped after each one, together
 * with the audio player's static playback handler.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicServiceRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Recently played songs and videos: listed per player type, played again, searched, selected,
 * removed, Back, and a missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest extends LibraryScreens {

    /**
     * Same text layout as the recents date column; that layout sorts lexically in time order, so
     * any later replay stamp compares greater than this string.
     */
    private static final String OLD = "2000-01-01 00:00:00";
    private final MusicServiceRunner service = new MusicServiceRunner();

    /**
     * Runs after every test and also clears AudioPlayerActivity's static playbackHandler, a static
     * that outlives the activity instance, so the next test starts without it.
     */
    @After
    public void stopService() {
        service.stop();
        AudioPlayerActivity.playbackHandler = null;
    }

    /** Records a song in recents with the columns that the app writes. */
    private void playedSong(String file, String title) {
        // The fixture returns a long id, which is cast to int for the recents row. The stored path
        // is the absolute path of the same external file, so deleting that file later leaves the
        // row pointing at nothing.
        int id = (int) MediaStoreFixture.addAudio(file, title, "Ann", "First", 1, 61000);
        db.insertRecentAudio(id, title + ".mp3", "61000", "First", "1", "Ann",
                MediaStoreFixture.external(file).getAbsolutePath(), title, OLD);
    }

    /**
     * Same as playedSong, for the video table: first a media-store row, then a recents row with
     * the 90000 ms duration as text, the file's absolute path and OLD.
     */
    private void playedVideo(String file, String title) {
        int id = (int) MediaStoreFixture.addVideo(file, title, 90000);
        db.insertRecentVideo(id, title + ".mp4", "90000", MediaStoreFixture.external(file).getAbsolutePath(), title, OLD);
    }

    /**
     * The player_type extra picks the audio or the video list; the tests pass AUDIO_PLAYER or
     * VIDEO_PLAYER.
     */
    private static RecentActivity open(String playerType) {
        return launch(RecentActivity.class, "player_type", playerType);
    }

    /**
     * Returns KEY_RECENT_DATE from the cursor's current row and closes the cursor; the tests that
     * call it keep a single row in the table.
     */
    private String date(String table) {
        Cursor c = db.queryTable(table);
        String date = c.getString(c.getColumnIndexOrThrow("KEY_RECENT_DATE"));
        c.close();
        return date;
    }

    @Test
    public void aVideoAndASongPlayedFromTheHomePagesAreListedForTheirPlayerType() {
        // Only the media store is seeded here; the recents tables start empty and are filled by
        // the taps that follow.
        MediaStoreFixture.addVideo("Movies/trip.mp4", "Trip", 90000);
        MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Ann", "First", 1, 61000);
        MultHomePageActivity home = launch(MultHomePageActivity.class);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 0 lists the videos, page 1 the songs: tap the first row of each.
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            View list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
            rows(list, R.id.mult_card_recycler).getChildAt(0).findViewById(R.id.player_card_view).performClick();
        }
        // The video page records the video itself; the song is recorded by MusicService, which
        // the audio player starts.
        shadowOf(home).getNextStartedActivity();
        // The first started activity, from the video tap, is discarded. The second is the audio
        // player intent, which is built into a real activity; service.deliver() must then run
        // before the audio recents hold the song.
        Intent player = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(AudioPlayerActivity.class, player).setup();
        service.deliver();

        // Each player type sees only its own entry: Beta under audio, Trip under video.
        RecentActivity audio = open("AUDIO_PLAYER");
        assertEquals(audio.getString(R.string.recents), text(audio.findViewById(R.id.toolbar_title)));
        assertEquals(Arrays.asList("Beta"), cardTitles(audio));
        assertEquals(Arrays.asList("Trip"), cardTitles(open("VIDEO_PLAYER")));
    }

    @Test
    public void aTapPlaysAgainAndRecordsTheTime() {
        playedSong("Music/beta.mp3", "Beta");
        playedVideo("Movies/trip.mp4", "Trip");
        RecentActivity audio = open("AUDIO_PLAYER");
        // Tapping the only audio card starts AudioPlayerActivity at SONG_POSITION 0 and must
        // rewrite the row's date to something after OLD.
        card(audio, 0).performClick();
        Intent song = shadowOf(audio).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(0, song.getIntExtra("SONG_POSITION", -1));
        assertTrue(date("RECENTS_AUDIO_TABLE").compareTo(OLD) > 0);

        // The video card does the same through ExoVideoPlayerActivity, VIDEO_POSITION and the
        // video table.
        RecentActivity video = open("VIDEO_PLAYER");
        card(video, 0).performClick();
        Intent clip = shadowOf(video).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(0, clip.getIntExtra("VIDEO_POSITION", -1));
        assertTrue(date("RECENTS_VIDEO_TABLE").compareTo(OLD) > 0);
    }

    @Test
    public void theScreenIsBuiltThroughTheCompatDelegate() {
        // AppCompat inflation swaps a plain CheckBox for AppCompatCheckBox, so this shows the
        // delegate was in place before the layout was inflated.
        assertTrue(open("VIDEO_PLAYER").findViewById(R.id.selectAll) instanceof AppCompatCheckBox);
    }

    @Test
    public void searchNarrowsByTitleAndBackUnwinds() {
        playedVideo("Movies/trip.mp4", "Trip");
        playedVideo("Movies/walk.mp4", "Walk");
        // Two rows, so a title search has something to leave out.
        searchThenBackUnwinds(open("VIDEO_PLAYER"));
    }

    @Test
    public void selectedRecentsAreRemovedFromListAndTableAndStayGoneInASearch() {
        playedVideo("Movies/trip.mp4", "Trip");
        playedVideo("Movies/walk.mp4", "Walk");
        RecentActivity activity = open("VIDEO_PLAYER");
        String removed = cardTitles(activity).get(0);
        // A long press starts selection with that card chosen, and unsentLayout runs the removal.
        card(activity, 0).performLongClick();
        activity.findViewById(R.id.unsentLayout).performClick();
        // The task's background part has run: the list still holds the rows it shows.
        RecyclerView list = activity.findViewById(R.id.favRecyclerview);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());

        List<String> left = cardTitles(activity);
        assertEquals(1, left.size());
        assertFalse(left.contains(removed));
        // The table is checked as well, so the removal must reach the database and not just the
        // list.
        assertEquals(1, db.queryTable("RECENTS_VIDEO_TABLE").getCount());
        // After the removal playListLayout is hidden. A search for the removed title must then
        // match nothing, which shows the search runs over the reduced data rather than a list kept
        // from before the removal.
        assertEquals(View.GONE, visibility(activity, R.id.playListLayout));
        ((EditText) activity.findViewById(R.id.search_text)).setText(removed);
        assertEquals(0, cardTitles(activity).size());
    }

    @Test
    public void aMissingSongShowsFileNotFoundAndOkDropsIt() {
        playedSong("Music/beta.mp3", "Beta");
        // The delete result is asserted, so the test cannot pass with the file still present.
        assertTrue(MediaStoreFixture.external("Music/beta.mp3").delete());
        RecentActivity activity = open("AUDIO_PLAYER");
        card(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_not_found), text(dialog.findViewById(R.id.textViewPlus2)));
        // OK closes the dialog and drops the dead row from the list.
        dialog.findViewById(R.id.ok_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, cardTitles(activity).size());
    }
}
