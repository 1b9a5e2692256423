/*
 * Robolectric tests for the favourite-videos screen, run on the shared media store, database and
 * inline background tasks of LibraryScreens. Every test starts from one favourite, Trip, which
 * favourite() writes straight into the database after the superclass setup has opened db. Each
 * test opens the screen with launch and reads and taps its cards through cardTitles and card.
 * Results are checked in the started intent and in the FAVORITES_TABLE and RECENTS_VIDEO_TABLE
 * rows.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Favourite videos: listed, played, searched, removed, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class FavVideosActivityTest extends LibraryScreens {

    /** Writes the row that the video page's "add to favourites" writes. */
    private void favourite(String file, String title) {
        int id = (int) MediaStoreFixture.addVideo(file, title, 90000);
        // Uses the fixture file's absolute path, so the favourite row names the same file the
        // media store entry was added for.
        db.insertFavorite(id, title + ".mp4", "90000", MediaStoreFixture.external(file).getAbsolutePath(), title, "FAVORITES");
    }

    @Before
    public void addTrip() {
        favourite("Movies/trip.mp4", "Trip");
    }

    private static FavVideosActivity open() {
        return launch(FavVideosActivity.class);
    }

    @Test
    public void aFavouriteVideoIsListedAndPlays() {
        FavVideosActivity activity = open();
        assertEquals(activity.getString(R.string.favourites), text(activity.findViewById(R.id.toolbar_title)));
        assertEquals(Arrays.asList("Trip"), cardTitles(activity));
        card(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("VIDEO_POSITION", -1));
        // Playing from favourites also records the video in recents; the table starts empty, so
        // exactly one row is expected.
        assertEquals(1, db.queryTable("RECENTS_VIDEO_TABLE").getCount());
    }

    @Test
    public void searchNarrowsByTitleAndBackUnwinds() {
        // A second favourite makes the full list two cards, the count searchThenBackUnwinds
        // expects once the search WAL is cleared.
        favourite("Movies/walk.mp4", "Walk");
        searchThenBackUnwinds(open());
    }

    @Test
    public void aSelectedFavouriteIsRemovedAndStaysGoneInASearch() {
        FavVideosActivity activity = open();
        card(activity, 0).performLongClick();
        activity.findViewById(R.id.unsentLayout).performClick();
        // The task's background part has run: the list still holds the rows it shows.
        RecyclerView list = activity.findViewById(R.id.favRecyclerview);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), cardTitles(activity));
        assertEquals(0, db.queryTable("FAVORITES_TABLE").getCount());
        ((EditText) activity.findViewById(R.id.search_text)).setText("T");
        // T would match Trip, so an empty result shows the search works on the list as the removal
        // left it.
        assertEquals(Collections.emptyList(), cardTitles(activity));
    }
}
