package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;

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

/** The album grid: browse, search, open an album, back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<MediaItem> songs;
    private AlbumsActivity activity;
    private RecyclerView grid;

    @Before
    public void openWithEverySong() {
        songs = LibrarySongs.seed();
        ListCache.getInstance().put(context.getString(R.string.audio_list), songs);
        Intent intent = new Intent(context, AlbumsActivity.class)
                .putExtra(context.getString(R.string.album_title), context.getString(R.string.album_title));
        activity = Robolectric.buildActivity(AlbumsActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.albumRecyclerView);
    }

    private List<String> albumTitles() {
        List<String> titles = new ArrayList<>(LibrarySongs.texts(grid, R.id.album_title));
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void gridShowsOneCardPerAlbumUnderTheTitle() {
        assertEquals(Arrays.asList("Blue", "Green", "Red"), albumTitles());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Albums", ((TextView) activity.findViewById(R.id.albumName)).getText().toString());
    }

    @Test
    public void searchNarrowsTheGridAndCloseOrBackRestoresIt() {
        EditText search = activity.findViewById(R.id.search_text);
        search.setText("RE");
        assertEquals(Arrays.asList("Green", "Red"), albumTitles());
        search.setText("blu");
        assertEquals(Arrays.asList("Blue"), albumTitles());

        activity.findViewById(R.id.close_search).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("Blue", "Green", "Red"), albumTitles());

        search.setText("gr");
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnAlbumOpensItsSongs() {
        ((EditText) activity.findViewById(R.id.search_text)).setText("Blue");
        LibrarySongs.layout(grid).getChildAt(0).findViewById(R.id.albumCard).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupingSongsActivity.class.getName(), started.getComponent().getClassName());
        List<MediaItem> album = ListCache.getInstance().get2(context.getString(R.string.audio_list));
        assertEquals(Arrays.asList(songs.get(0), songs.get(1)), album);
    }
}
