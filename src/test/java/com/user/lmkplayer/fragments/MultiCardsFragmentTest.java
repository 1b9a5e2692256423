package com.user.lmkplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The video page of the home screen: the list, search, playing, favourites and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCardsFragmentTest {

    private MultHomePageActivity home;
    private View page;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        MediaStoreFixture.addVideo("Movies/beta.mp4", "Beta", 65000);
        MediaStoreFixture.addVideo("Movies/alpha.mp4", "Alpha", 3725000);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        home = Robolectric.buildActivity(MultHomePageActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MultiCardsFragment && fragment.getView() != null) {
                page = fragment.getView();
            }
        }
    }

    private void idle() {
        shadowOf(home.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mult_card_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Each shown row as "title length". */
    private List<String> rows() {
        idle();
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.player_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.total_dur)).getText());
        }
        return rows;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.player_card_view);
    }

    private void search(String text) {
        page.findViewById(R.id.searchLayout).performClick();
        ((EditText) page.findViewById(R.id.search_text)).setText(text);
    }

    @Test
    public void listsTheVideosWithTitlesAndLengths() {
        assertEquals(Arrays.asList("Alpha 1:02:05", "Beta 01:05"), rows());
    }

    @Test
    public void searchShowsTheMatchingTitles() {
        search("ET");
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoSearchLayout).getVisibility());
        assertEquals(Arrays.asList("Beta 01:05"), rows());
    }

    @Test
    public void tappingAVideoPlaysItAndRecordsItAsRecent() {
        row(0).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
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
        row(1).performLongClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.playListLayout).getVisibility());
        page.findViewById(R.id.favLayout).performClick();
        idle();

        PlaylistDatabase database = new PlaylistDatabase(home).open();
        Cursor favourites = database.queryTable("FAVORITES_TABLE");
        assertEquals(1, favourites.getCount());
        assertEquals("Beta", favourites.getString(favourites.getColumnIndex("KEY_TITLE")));
        database.close();
        assertEquals(View.VISIBLE, page.findViewById(R.id.audioLayout).getVisibility());
    }

    @Test
    public void selectedVideosAreSharedTogether() {
        row(0).performLongClick();
        page.findViewById(R.id.shareLayout).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(MediaStoreFixture.external("Movies/alpha.mp4")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void aDeletedVideoStaysGoneAfterASearch() {
        row(1).performLongClick();
        page.findViewById(R.id.deleteLayout).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha 1:02:05"), rows());
        assertFalse(MediaStoreFixture.external("Movies/beta.mp4").exists());

        search("b");
        search("");
        assertEquals(Arrays.asList("Alpha 1:02:05"), rows());
        assertTrue(MediaStoreFixture.external("Movies/alpha.mp4").exists());
    }
}
