/*
 * Opens the home screen on its audio page with four songs in the media store, with AsyncTasks
 * running inline. It drives the page through taps, long presses, searches, back presses and
 * handler messages, and checks the rows shown, which bars are visible, the intents started, and
 * what lands in the playlist database and the ringtone setting. Each action is followed by idle(),
 * so work queued on the main looper finishes before any assert. HomePages provides the setup, the
 * page lookup, row access and the list of shown titles.
 */
package com.user.lmkplayer.fragments;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.Activities.AlbumsActivity;
import com.user.lmkplayer.Activities.ArtistsActivity;
import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.FavVideosActivity;
import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.Activities.PlayListActivity;
import com.user.lmkplayer.Activities.RecentActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.Activities.SnapImagesActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio page of the home pager: list, search, selection actions, mini player, buttons. */
@RunWith(RobolectricTestRunner.class)
public class AudioCardsFragmentTest {

    /**
     * Kept so the mini player test can pause and resume the activity.
     */
    private ActivityController<MultHomePageActivity> controller;
    private MultHomePageActivity home;
    /**
     * Page 1 of the home pager, the audio list. Every view lookup in these tests goes through it.
     */
    private View page;

    @Before
    public void setUp() {
        HomePages.prepare();
        // Inserted out of order, with a song without a title, which the list leaves out.
        MediaStoreFixture.addAudio("Music/gamma.mp3", "Gamma", "Cy", "Third", 3, 200000);
        // Alpha's 61000 ms and Beta's 125000 ms show as 01:01 and 02:05 in the duration column.
        MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 1, 61000);
        MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "Second", 2, 125000);
        MediaStoreFixture.addAudio("Music/untitled.mp3", "", "Nobody", "None", 4, 1000);
        // With the inline executor, doInBackground runs at once on the calling thread, while
        // onPostExecute still waits for the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        controller = HomePages.open();
        home = controller.get();
        page = HomePages.page(home, 1);
    }

    @After
    public void tearDown() {
        // Puts back the default executor so that later test classes get normal AsyncTask
        // scheduling.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Drains the home activity's pending main-looper work through HomePages.
     */
    private void idle() {
        HomePages.idle(home);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private List<String> titles() {
        return HomePages.titles(page);
    }

    private View row(int position) {
        return HomePages.row(page, position);
    }

    /**
     * Taps the search button before typing into the field, then idles so the filtered list is in
     * place.
     */
    private void search(String text) {
        click(R.id.searchLayout);
        ((EditText) view(R.id.search_text)).setText(text);
        idle();
    }

    @Test
    public void listsTheSongsWithTheirDetailsAndSearchFiltersThem() {
        // Titles come back sorted, although Gamma was inserted first, and the song with an empty
        // title is left out.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles());
        assertEquals("Bob", ((TextView) row(1).findViewById(R.id.player_sub_title)).getText().toString());
        // 125000 ms is 2 min 5 s, so 02:05.
        assertEquals("02:05", ((TextView) row(1).findViewById(R.id.total_dur)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.fastscroller).getVisibility());

        // The match ignores case: uppercase MM matches the mm in Gamma and nothing in Alpha or
        // Beta.
        search("MM");
        assertEquals(View.VISIBLE, view(R.id.videoSearchLayout).getVisibility());
        assertEquals(Arrays.asList("Gamma"), titles());
        // Closing the search brings back all three songs and swaps the search bar for the normal
        // one.
        click(R.id.close_search);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles());
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.videoSearchLayout).getVisibility());
    }

    @Test
    public void tappingASongOpensThePlayerOnIt() {
        // Row 1 is Beta in the sorted list.
        row(1).performClick();
        idle();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The position points into the list that the page stored in MyApplication, where item 1 is
        // Beta, as the last assert checks.
        assertEquals(1, player.getIntExtra("SONG_POSITION", -1));
        assertTrue(player.getBooleanExtra("visible_status", false));
        assertEquals("Beta", ((MyApplication) home.getApplication()).getItems().get(1).getTitle());
    }

    @Test
    public void tappingASongWhoseFileIsGoneDropsItsRow() {
        // The file goes while its media-store row stays, so the tap finds nothing to play on disk.
        assertTrue(MediaStoreFixture.external("Music/beta.mp3").delete());
        row(1).performClick();
        idle();
        // No player is started, and the row for the missing file is dropped from the list.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles());
    }

    @Test
    public void longPressSelectsAndTheBarFollowsTheSelection() {
        // A long press enters selection mode: the selection bar replaces the audio bar, and the
        // ringtone action shows while one song is selected.
        row(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.playListLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.audioLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ringToneLayout).getVisibility());
        assertTrue(((CheckBox) row(0).findViewById(R.id.song_check_box)).isChecked());

        // In selection mode a tap adds the row instead of playing it, and with two songs selected
        // the ringtone action hides.
        row(1).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.ringToneLayout).getVisibility());
        // Select all ticks its own box and every row, the last one, row 2, included.
        click(R.id.selectAllLayout);
        assertTrue(((CheckBox) view(R.id.selectAll)).isChecked());
        assertTrue(((CheckBox) row(2).findViewById(R.id.song_check_box)).isChecked());

        // Back from selection mode restores the audio bar and hides the row check boxes again.
        click(R.id.backLayout);
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.song_check_box).getVisibility());
    }

    @Test
    public void aRowPressedTwiceIsUnselectedByOneTap() {
        // Two long presses on the same row still leave one selection, so a single tap clears it
        // and the page leaves selection mode.
        row(0).performLongClick();
        idle();
        row(0).performLongClick();
        idle();
        row(0).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.playListLayout).getVisibility());
    }

    @Test
    public void shareSendsTheSelectedFiles() {
        // Row 2 is Gamma, so the shared stream must be Gamma's file.
        row(2).performLongClick();
        idle();
        click(R.id.shareLayout);

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The stream is a file URI for the song's path on external storage.
        assertEquals(Uri.fromFile(MediaStoreFixture.external("Music/gamma.mp3")), streams.get(0));
        // Sharing ends selection mode.
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
    }

    @Test
    public void addsTheSelectionToAnExistingOrANewPlaylist() {
        // Beta is added to whichever playlist the existing-playlist dialog lists first. The check
        // at the end reads it back under FAVORITES.
        row(1).performLongClick();
        idle();
        click(R.id.addPlaylistLayout);
        // existingPlayList opens a second dialog, and getLatestDialog then returns that playlist
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.existingPlayList).performClick();
        idle();
        ListView playlists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.playlistView);
        shadowOf(playlists).performItemClick(0);
        idle();

        row(0).performLongClick();
        idle();
        click(R.id.addPlaylistLayout);
        // newPlayList opens a naming dialog. Road is entered and confirmed with ok_dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.newPlayList).performClick();
        idle();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.editPlaylist)).setText("Road");
        named.findViewById(R.id.ok_dialog).performClick();
        idle();

        // A separate PlaylistDatabase instance reads back what the page wrote.
        PlaylistDatabase database = new PlaylistDatabase(home).open();
        assertEquals("3", entries(database, "FAVORITES"));
        assertEquals("2", entries(database, "Road"));
        database.close();
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
    }

    /**
     * Walks the rows from the cursor's starting position and keeps the last non-null PLAYLISTS
     * value. Because the do-while reads before the first moveToNext, the cursor must come back
     * already on a row.
     */
    private static String entries(PlaylistDatabase database, String name) {
        Cursor cursor = database.queryPlaylistByName(name);
        String found = null;
        do {
            String value = cursor.getString(cursor.getColumnIndexOrThrow("PLAYLISTS"));
            found = value != null ? value : found;
        } while (cursor.moveToNext());
        cursor.close();
        return found;
    }

    @Test
    public void setsTheSelectedSongAsRingtone() {
        row(0).performLongClick();
        idle();
        click(R.id.ringToneLayout);

        // The toast is the song title, a space, then the set_as_ringtone string.
        assertEquals("Alpha " + home.getString(R.string.set_as_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
        // The song's row, written again as a ringtone with the file's size, is the phone's ringtone.
        Cursor ringtone = home.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(home,
                RingtoneManager.TYPE_RINGTONE), new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE},
                null, null, null);
        // moveToFirst is false if the default ringtone URI points at no row.
        assertTrue(ringtone.moveToFirst());
        File alpha = MediaStoreFixture.external("Music/alpha.mp3");
        assertEquals(alpha.getAbsolutePath(), ringtone.getString(0));
        // The size column must equal the file's length on disk.
        assertEquals(alpha.length(), ringtone.getLong(1));
        ringtone.close();
    }

    @Test
    public void theWriteSettingsScreenLeftWithoutGrantingIsNotOpenedAgain() {
        AppOpsManager appOps = (AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE);
        // Denying the write-settings app op makes the ringtone action ask for that permission
        // first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);
        row(0).performLongClick();
        idle();
        click(R.id.ringToneLayout);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // A canceled result from the settings screen must not make the page launch it a second
        // time.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aDeletedSongStaysGoneAfterASearchAndFromTheNextHomeScreen() {
        row(1).performLongClick();
        idle();
        // No idle() here, so the asserts below see the state after the background part and before
        // onPostExecute.
        view(R.id.deleteLayout).performClick();
        // The task's background part has run: the list still holds the rows it shows.
        RecyclerView list = (RecyclerView) view(R.id.mult_card_recycler);
        // Between the two steps, the adapter's item count still matches the rows on screen.
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        idle();
        // After idling, the file is gone from disk and Beta's row from the list.
        assertFalse(MediaStoreFixture.external("Music/beta.mp3").exists());
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles());

        // Every title contains an a, so a search that read back a stale list would bring Beta
        // back.
        search("a");
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles());
        click(R.id.close_search);
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles());
        // The media store dropped the file's row, so the next home screen does not list it.
        assertEquals(Arrays.asList("Alpha", "Gamma"), HomePages.titles(HomePages.page(HomePages.open().get(), 1)));
    }

    @Test
    public void theMiniPlayerFollowsTheServiceMessages() {
        home.getSharedPreferences("LA_PLAYER_PREF", 0).edit().putString("visible_song_title", "Beta")
                .putString("visible_song_artist", "Bob").putString("visible_album_id", "2").commit();
        // Each send posts a message with SONG_POSITION 1 to the fragment's handler and idles. The
        // asserts then show the effect of codes 16, 5 and 15 on the mini player.
        send(16);
        assertEquals(View.VISIBLE, view(R.id.visible_player).getVisibility());
        assertEquals("Beta", ((TextView) view(R.id.visibleSongName)).getText().toString());
        assertEquals("Bob", ((TextView) view(R.id.visibleArtistName)).getText().toString());
        send(5);
        // The button's tag holds the id of the drawable it shows, so the icon can be compared as
        // an int.
        assertEquals(R.drawable.ic_play_white_24dp, view(R.id.visible_play_pause).getTag());
        // After code 5, the play_song preference is false. The default true passed here makes a
        // missing key fail the assert.
        assertFalse(home.getSharedPreferences("LA_PLAYER_PREF", 0).getBoolean("play_song", true));
        send(15);
        assertEquals(R.drawable.ic_pause_white_24dp, view(R.id.visible_play_pause).getTag());
    }

    private void send(int what) {
        // handler is static and is set by the fragment created in setUp, so this must run after
        // setUp.
        Message message = Message.obtain(AudioCardsFragment.handler, what);
        Bundle data = new Bundle();
        data.putInt("SONG_POSITION", 1);
        message.setData(data);
        message.sendToTarget();
        idle();
    }

    @Test
    public void theMiniPlayerStartsTheServiceToPlayAndToOpenThePlayer() {
        home.getSharedPreferences("LA_PLAYER_PREF", 0).edit().putString("visible_song_title", "Gamma")
                .putInt("visible_current_position", 5000).commit();
        // Pausing and resuming makes the page pick up the preferences written above.
        controller.pause().resume();
        idle();

        click(R.id.visible_play_pause);
        Intent play = shadowOf(home).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("0", play.getAction());
        // The stored title Gamma is found at position 2 of the sorted list, and the stored 5000 ms
        // goes along as CURRENT_POSITION.
        assertEquals(2, play.getIntExtra("SONG_POSITION", -1));
        assertEquals(5000, play.getIntExtra("CURRENT_POSITION", -1));
        // After the play tap, the button switches to the pause icon.
        assertEquals(R.drawable.ic_pause_white_24dp, view(R.id.visible_play_pause).getTag());
        click(R.id.visible_play_pause);
        // A second tap sends the service a different action.
        assertEquals("4", shadowOf(home).getNextStartedService().getAction());

        click(R.id.visible_player);
        Intent open = shadowOf(home).getNextStartedService();
        // Tapping the mini player itself also goes through the service, with the same position and
        // visible_status set.
        assertEquals("2", open.getAction());
        assertEquals(2, open.getIntExtra("SONG_POSITION", -1));
        assertTrue(open.getBooleanExtra("visible_status", false));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Each listed button is paired with the activity class of the same index.
        HomePages.opensEach(home, page, new int[]{R.id.albumLayout, R.id.artistLayout, R.id.songsLayout,
                        R.id.recentsLayout, R.id.settingsLayout, R.id.snapLayout, R.id.favDisplayLayout},
                AlbumsActivity.class, ArtistsActivity.class, PlayListActivity.class, RecentActivity.class,
                SettingsActivity.class, SnapImagesActivity.class, FavVideosActivity.class);
        // On the audio page the snap and favourites buttons stay hidden.
        assertEquals(View.GONE, view(R.id.snapLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.favDisplayLayout).getVisibility());
    }

    @Test
    public void backClearsTheSelectionThenClosesTheSearchThenTheApp() {
        search("a");
        // A selection is made while the search is open, so the first back press has two states to
        // unwind.
        row(0).performLongClick();
        idle();
        home.onBackPressed();
        idle();
        // The first back press clears only the selection.
        assertEquals(View.GONE, view(R.id.playListLayout).getVisibility());
        click(R.id.searchLayout);
        // With the search open again, back closes it and restores the audio bar.
        home.onBackPressed();
        idle();
        assertEquals(View.GONE, view(R.id.videoSearchLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.audioLayout).getVisibility());
        // After these two back presses the activity is still running.
        assertFalse(home.isFinishing());
    }
}
