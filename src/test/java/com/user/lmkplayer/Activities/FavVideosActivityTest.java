package com.user.lmkplayer.Activities;

import static com.user.lmkplayer.Activities.RecentActivityTest.card;
import static com.user.lmkplayer.Activities.RecentActivityTest.launch;
import static com.user.lmkplayer.Activities.RecentActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;

/**
 * Favourite videos: listed, played and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class FavVideosActivityTest {

    private PlaylistDatabase db;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
        // The row the video page's "add to favourites" writes (MediaListAdapter2.addSelectedToFavorites).
        int id = (int) MediaStoreFixture.addVideo("Movies/trip.mp4", "Trip", 90000);
        db.insertFavorite(id, "trip.mp4", "90000", MediaStoreFixture.external("Movies/trip.mp4").getAbsolutePath(),
                "Trip", "FAVORITES");
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void aFavouriteVideoIsListedAndPlays() {
        FavVideosActivity activity = launch(FavVideosActivity.class, null);
        assertEquals(activity.getString(R.string.favourites),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Trip"), titles(activity));

        card(activity, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("VIDEO_POSITION", -1));
        assertEquals(1, db.queryTable("RECENTS_VIDEO_TABLE").getCount());
    }

    @Test
    public void aSelectedFavouriteIsRemoved() {
        FavVideosActivity activity = launch(FavVideosActivity.class, null);
        card(activity, 0).performLongClick();
        activity.findViewById(R.id.unsentLayout).performClick();

        assertEquals(Collections.emptyList(), titles(activity));
        assertEquals(0, db.queryTable("FAVORITES_TABLE").getCount());
    }
}
