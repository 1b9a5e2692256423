package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking songs into a playlist: rows, ticking, select all, save, cancel. */
@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<MediaItem> songs;
    private SongListActivity activity;
    private RecyclerView list;

    @Before
    public void openForPlaylistRoad() {
        songs = LibrarySongs.seed();
        Intent intent = new Intent(context, SongListActivity.class)
                .putExtra(context.getString(R.string.playlist_name), "Road");
        activity = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.song_card_recycler);
    }

    private void tapRow(int position) {
        LibrarySongs.layout(list).getChildAt(position).findViewById(R.id.player_card_view).performClick();
    }

    private List<Boolean> ticks() {
        LibrarySongs.layout(list);
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ticks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.song_check_box)).isChecked());
        }
        return ticks;
    }

    /** PLAYLISTS of each row named Road. */
    private List<String> savedRows() {
        PlaylistDatabase db = new PlaylistDatabase(context).open();
        Cursor cursor = db.queryPlaylistByName("Road");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("PLAYLISTS")));
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void listsEverySongWithArtistAndDuration() {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), LibrarySongs.texts(list, R.id.player_title));
        assertEquals(Arrays.asList("Nina", "Nina", "Nina", "Abel"), LibrarySongs.texts(list, R.id.player_sub_title));
        assertEquals(Arrays.asList("01:01", "02:05", "1:02:05", "01:30"), LibrarySongs.texts(list, R.id.total_dur));
    }

    @Test
    public void tappingARowTogglesItsTick() {
        tapRow(2);
        assertEquals(Arrays.asList(false, false, true, false), ticks());
        tapRow(2);
        assertEquals(Arrays.asList(false, false, false, false), ticks());
    }

    @Test
    public void selectAllTicksEveryRowThenNone() {
        activity.findViewById(R.id.selectAllLayout).performClick();
        assertEquals(Arrays.asList(true, true, true, true), ticks());
        activity.findViewById(R.id.selectAllLayout).performClick();
        assertEquals(Arrays.asList(false, false, false, false), ticks());
    }

    @Test
    public void tickSavesTheTickedSongIdsAsARowOfThePlaylist() {
        tapRow(0);
        tapRow(2);
        activity.findViewById(R.id.tickLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(songs.get(0).getId() + "," + songs.get(2).getId()), savedRows());
    }

    @Test
    public void closeLeavesWithoutSaving() {
        tapRow(0);
        activity.findViewById(R.id.closeLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(new ArrayList<String>(), savedRows());
    }
}
