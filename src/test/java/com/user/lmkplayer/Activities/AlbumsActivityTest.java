/*
 * Checks the album grid that is built from the songs stored in ListCache under "audio_list". The
 * checks cover one card per album in two columns, a search box that narrows the cards, and a tap
 * that replaces the cached list with one album's songs and opens the song list. Each test starts
 * from the activity launched in setUp, so the cache is filled before launch and the search starts
 * empty.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The album grid: browse, search, open an album, back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest extends LibraryScreens {

    private List<MediaItem> songs;
    private AlbumsActivity activity;

    @Before
    public void openWithEverySong() {
        songs = seedSongs();
        // The activity reads its songs from the cache as it starts, so they must be stored before
        // launch.
        ListCache.getInstance().put("audio_list", songs);
        // As the audio page opens it: the extra album_title holds the text of album_title.
        String title = RuntimeEnvironment.getApplication().getString(R.string.album_title);
        activity = launch(AlbumsActivity.class, title, title);
    }

    /** Album order follows a HashMap's, so the titles are compared sorted. */
    private List<String> albumTitles() {
        List<String> titles = titles(activity, R.id.albumRecyclerView, R.id.album_title);
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void gridShowsOneCardPerAlbumUnderTheTitle() {
        // Songs sharing an album give a single card, so the seeded songs collapse to three titles.
        assertEquals(Arrays.asList("Blue", "Green", "Red"), albumTitles());
        RecyclerView grid = activity.findViewById(R.id.albumRecyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Opened with the album_title text as both extras, the header reads "Albums" rather than
        // an artist's name.
        assertEquals("Albums", text(activity.findViewById(R.id.albumName)));
    }

    @Test
    public void layoutIsInflatedWithTheCompatWidgets() {
        // the compat delegate is set up before the layout
        assertTrue(activity.findViewById(R.id.search_text) instanceof AppCompatEditText);
    }

    @Test
    public void searchNarrowsTheGridAndCloseOrBackRestoresIt() {
        EditText search = activity.findViewById(R.id.search_text);
        // Matching ignores case: "RE" is found in "Green" and "Red" but not in "Blue".
        search.setText("RE");
        assertEquals(Arrays.asList("Green", "Red"), albumTitles());
        activity.findViewById(R.id.close_search).performClick();
        // Closing the search empties the box, and the grid returns to every album.
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("Blue", "Green", "Red"), albumTitles());

        backClearsTheSearchThenLeaves(activity, "gr");
    }

    @Test
    public void tappingAnAlbumOpensItsSongs() {
        ((EditText) activity.findViewById(R.id.search_text)).setText("Blue");
        // With the search at "Blue" the grid holds a single card, so row 0 is that album.
        row(activity, R.id.albumRecyclerView, 0, R.id.albumCard).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupingSongsActivity.class.getName(), started.getComponent().getClassName());
        // The cache is overwritten with the tapped album's songs, here the first two seeded songs,
        // for the started screen to read.
        assertEquals(songs.subList(0, 2), ListCache.getInstance().get("audio_list"));
    }
}
