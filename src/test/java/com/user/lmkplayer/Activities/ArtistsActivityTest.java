package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.callback.LabelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The artist list: one row per artist with its song count, search, and an artist's albums. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<MediaItem> songs;

    @Before
    public void seed() {
        songs = LibrarySongs.seed();
    }

    private ArtistsActivity open(List<MediaItem> list) {
        ListCache.getInstance().put(context.getString(R.string.audio_list), list);
        return Robolectric.buildActivity(ArtistsActivity.class).setup().get();
    }

    @Test
    public void listShowsEachArtistWithSongCountAndFirstLetterLabel() {
        RecyclerView list = open(songs).findViewById(R.id.artistRecyclerView);
        assertEquals(Arrays.asList("Abel", "Nina"), LibrarySongs.texts(list, R.id.player_artists));
        assertEquals(Arrays.asList("1 song", "3 songs"), LibrarySongs.texts(list, R.id.player_songs));
        assertEquals("N", ((LabelProvider) list.getAdapter()).labelFor(1));
    }

    @Test
    public void fastScrollerIsHiddenWithoutSongs() {
        List<MediaItem> none = new ArrayList<>();
        ArtistsActivity activity = open(none);
        assertEquals(View.GONE, activity.findViewById(R.id.fastscroller).getVisibility());
    }

    @Test
    public void searchFiltersArtistsAndBackClearsItFirst() {
        ArtistsActivity activity = open(songs);
        RecyclerView list = activity.findViewById(R.id.artistRecyclerView);
        EditText search = activity.findViewById(R.id.search_text);
        search.setText("NI");
        assertEquals(Arrays.asList("Nina"), LibrarySongs.texts(list, R.id.player_artists));
        activity.findViewById(R.id.close_search).performClick();
        assertEquals(Arrays.asList("Abel", "Nina"), LibrarySongs.texts(list, R.id.player_artists));

        search.setText("a");
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnArtistShowsTheirAlbums() {
        ArtistsActivity activity = open(songs);
        RecyclerView list = activity.findViewById(R.id.artistRecyclerView);
        LibrarySongs.layout(list).getChildAt(1).findViewById(R.id.player_card_view).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Nina", started.getStringExtra(context.getString(R.string.album_title)));

        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, started).setup().get();
        assertEquals("Nina", ((TextView) albums.findViewById(R.id.albumName)).getText().toString());
        List<String> titles = new ArrayList<>(LibrarySongs.texts(
                (RecyclerView) albums.findViewById(R.id.albumRecyclerView), R.id.album_title));
        Collections.sort(titles);
        assertEquals(Arrays.asList("Blue", "Green"), titles);
    }
}
