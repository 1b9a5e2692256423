/*
 * Tests drive the home screen's video page through the HomePages helpers: setUp fills the
 * media-store fixture with two videos, makes AsyncTask work run inline, opens the home screen and
 * shows page 0. Each test then acts on the page's rows or buttons and checks what follows, whether
 * a started intent, rows in the playlist database, a layout's visibility or files on storage.
 * Titles are read only after the main looper is idled, so work the page posts has reached the
 * list.
 */
package com.user.lmkplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.Activities.FavVideosActivity;
import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.Activities.RecentActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.Activities.SnapImagesActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

/**
 * The video page of the home screen: the list, search, playing, favourites, share, delete and
 * the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCardsFragmentTest {

    /**
     * Set fresh in setUp for each test, along with the page it shows.
     */
    private MultHomePageActivity home;
    private View page;

    @Before
    public void setUp() {
        HomePages.prepare();
        // Beta is added before Alpha, yet the list shows Alpha first, so its order does not follow
        // the order the fixture's rows were added in.
        MediaStoreFixture.addVideo("Movies/beta.mp4", "Beta", 65000);
        MediaStoreFixture.addVideo("Movies/alpha.mp4", "Alpha", 3725000);
        // Set before the screen opens, so the page's AsyncTasks run their background part inline
        // on the test thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        home = HomePages.open().get();
        page = HomePages.page(home, 0);
    }

    /**
     * Idles first so updates the page has posted are applied before the rows are read.
     */
    private List<String> titles() {
        HomePages.idle(home);
        return HomePages.titles(page);
    }

    private View row(int position) {
        return HomePages.row(page, position);
    }

    /**
     * Taps the search area before typing, so the query reaches the search box's listener on a
     * visible search bar.
     */
    private void search(String text) {
        page.findViewById(R.id.searchLayout).performClick();
        ((EditText) page.findViewById(R.id.search_text)).setText(text);
    }

    @Test
    public void listsTheVideosWithTheirLengthsAndSearchFiltersThem() {
        assertEquals(Arrays.asList("Alpha", "Beta"), titles());
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as "1:02:05"; Beta's 65000 ms is 1
        // min 5 s, shown as "01:05" with no hour part.
        assertEquals("1:02:05", ((TextView) row(0).findViewById(R.id.total_dur)).getText().toString());
        assertEquals("01:05", ((TextView) row(1).findViewById(R.id.total_dur)).getText().toString());

        // "ET" matches the "et" in "Beta" but nothing in "Alpha", so the filter ignores case.
        search("ET");
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoSearchLayout).getVisibility());
        assertEquals(Arrays.asList("Beta"), titles());
    }

    @Test
    public void tappingAVideoPlaysItAndRecordsItAsRecent() {
        row(0).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Position 0 is the tapped row, Alpha, which the recents check then finds by its file
        // path.
        assertEquals(0, started.getIntExtra(home.getString(R.string.VIDEO_POSITION), -1));
        PlaylistDatabase database = new PlaylistDatabase(home).open();
        Cursor recents = database.queryRecents("RECENTS_VIDEO_TABLE");
        assertEquals(1, recents.getCount());
        recents.moveToFirst();
        assertEquals(MediaStoreFixture.external("Movies/alpha.mp4").getAbsolutePath(),
                recents.getString(recents.getColumnIndex("KEY_DATA")));
        database.close();
    }

    @Test
    public void selectedVideosGoToFavourites() {
        // A long press selects Beta and brings up the bar of actions on the selection.
        row(1).performLongClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.playListLayout).getVisibility());
        page.findViewById(R.id.favLayout).performClick();
        HomePages.idle(home);

        PlaylistDatabase database = new PlaylistDatabase(home).open();
        Cursor favourites = database.queryTable("FAVORITES_TABLE");
        assertEquals(1, favourites.getCount());
        assertEquals("Beta", favourites.getString(favourites.getColumnIndex("KEY_TITLE")));
        database.close();
        assertEquals(View.VISIBLE, page.findViewById(R.id.audioLayout).getVisibility());
    }

    @Test
    public void aVideoPressedTwiceIsSharedOnce() {
        // The second long press on the same row must not add Alpha to the selection again: the
        // shared stream list holds it once.
        row(0).performLongClick();
        row(0).performLongClick();
        page.findViewById(R.id.shareLayout).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // What was started is the chooser; the send intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(MediaStoreFixture.external("Movies/alpha.mp4"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsTheSelectedVideoOnceStorageIsGranted() {
        row(0).performLongClick();
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // With read access denied, the share tap cannot send yet; the grant is then delivered by
        // calling onRequestPermissionsResult directly, and the send follows.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(read);
        page.findViewById(R.id.shareLayout).performClick();
        MediaStoreFixture.grantStorage();
        home.onRequestPermissionsResult(1337, new String[]{read}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(MediaStoreFixture.external("Movies/alpha.mp4"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDeletedVideoStaysGoneAfterASearch() {
        row(1).performLongClick();
        page.findViewById(R.id.deleteLayout).performClick();
        // The task's background part has run: the list still holds the rows it shows.
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mult_card_recycler);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alpha"), titles());
        assertFalse(MediaStoreFixture.external("Movies/beta.mp4").exists());

        // Filtering and then clearing the query rebuilds the full list, which must not bring the
        // deleted Beta back or touch Alpha's file.
        search("b");
        search("");
        assertEquals(Arrays.asList("Alpha"), titles());
        assertTrue(MediaStoreFixture.external("Movies/alpha.mp4").exists());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // Buttons and screens are paired by index, so the two lists must stay in the same order.
        HomePages.opensEach(home, page, new int[]{R.id.snapLayout, R.id.favDisplayLayout, R.id.recentsLayout,
                R.id.settingsLayout}, SnapImagesActivity.class, FavVideosActivity.class, RecentActivity.class,
                SettingsActivity.class);
    }
}
