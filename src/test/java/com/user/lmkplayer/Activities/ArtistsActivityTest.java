/*
 * Checks the artist list built from the songs cached under "audio_list". It expects one row per
 * artist with a song count, first-letter labels for the fast scroller, a search box that filters
 * the rows, and a tap that opens an album screen limited to that artist. Each test fills the cache
 * and launches its own activity through open, so it can start from a different song list.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.callback.LabelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The artist list: one row per artist with its song count, search, and an artist's albums. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsActivityTest extends LibraryScreens {

    private static ArtistsActivity open(List<MediaItem> songs) {
        // The activity reads the list as it starts, so the cache is filled before launch.
        ListCache.getInstance().put("audio_list", songs);
        return launch(ArtistsActivity.class);
    }

    private static List<String> artists(ArtistsActivity activity) {
        return titles(activity, R.id.artistRecyclerView, R.id.player_artists);
    }

    @Test
    public void listShowsEachArtistWithSongCountAndFirstLetterLabel() {
        ArtistsActivity activity = open(seedSongs());
        assertEquals(Arrays.asList("Abel", "Nina"), artists(activity));
        // The count switches between singular and plural: one song reads "1 song", three read "3
        // songs".
        assertEquals(Arrays.asList("1 song", "3 songs"), titles(activity, R.id.artistRecyclerView, R.id.player_songs));
        RecyclerView list = activity.findViewById(R.id.artistRecyclerView);
        // Position 1 is the second row, Nina, so its label is her initial.
        assertEquals("N", ((LabelProvider) list.getAdapter()).labelFor(1));
    }

    @Test
    public void layoutIsInflatedWithTheCompatWidgets() {
        // the compat delegate is set up before the layout
        assertTrue(open(seedSongs()).findViewById(R.id.search_text) instanceof AppCompatEditText);
    }

    @Test
    public void fastScrollerIsHiddenWithoutSongs() {
        ArtistsActivity activity = open(new ArrayList<MediaItem>());
        // An empty song list gives no rows, and the fast scroller is then hidden rather than shown
        // over nothing.
        assertEquals(View.GONE, visibility(activity, R.id.fastscroller));
    }

    @Test
    public void searchFiltersArtistsAndBackClearsItFirst() {
        ArtistsActivity activity = open(seedSongs());
        EditText search = activity.findViewById(R.id.search_text);
        // Matching ignores case: "NI" is found in "Nina" but not in "Abel".
        search.setText("NI");
        assertEquals(Arrays.asList("Nina"), artists(activity));
        activity.findViewById(R.id.close_search).performClick();
        assertEquals(Arrays.asList("Abel", "Nina"), artists(activity));

        backClearsTheSearchThenLeaves(activity, "a");
    }

    @Test
    public void tappingAnArtistShowsTheirAlbums() {
        ArtistsActivity activity = open(seedSongs());
        // Rows are in name order, so row 1 is Nina.
        row(activity, R.id.artistRecyclerView, 1, R.id.player_card_view).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed to build the album screen as the app would start it.
        AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, started).setup().get();
        // The album screen takes the artist's name as its header.
        assertEquals("Nina", text(albums.findViewById(R.id.albumName)));
        List<String> titles = titles(albums, R.id.albumRecyclerView, R.id.album_title);
        Collections.sort(titles);
        // Only Nina's albums appear; the titles are sorted because their order is not fixed.
        assertEquals(Arrays.asList("Blue", "Green"), titles);
    }
}
