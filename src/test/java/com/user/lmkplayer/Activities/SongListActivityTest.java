/*
 * Drives the song-picker screen, opened for a playlist named "Road", over songs seeded by the
 * inherited LibraryScreens helpers. Each test starts from a fresh launch in the @Before method. It
 * then reads the recycler's rows: their title, artist and duration texts, or the checked state of
 * each row's check box. Row taps and the select-all and close controls are driven through
 * performClick, and the expected lists follow row order from first to last.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking songs into a playlist: rows, ticking, select all, cancel (saving is driven from the
 * playlist in PlayListSongsActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SongListActivityTest extends LibraryScreens {

    private SongListActivity activity;

    @Before
    public void openForPlaylistRoad() {
        seedSongs();
        // The "playlist_name" extra names the playlist that the ticked songs are for;
        // closeLeavesWithoutSaving checks that "Road" still does not exist afterward.
        activity = launch(SongListActivity.class, "playlist_name", "Road");
    }

    private void tapRow(int position) {
        // Clicks the row's card view rather than its check box, so the tests show that tapping
        // anywhere on the row toggles the tick.
        row(activity, R.id.song_card_recycler, position, R.id.player_card_view).performClick();
    }

    /**
     * Returns one boolean per child view of the recycler, in child order. The tests expect four
     * entries, so all four rows must be laid out at once for child order to match row positions.
     */
    private List<Boolean> ticks() {
        ViewGroup list = rows(activity, R.id.song_card_recycler);
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ticks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.song_check_box)).isChecked());
        }
        return ticks;
    }

    @Test
    public void listsEverySongWithArtistAndDuration() {
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"),
                titles(activity, R.id.song_card_recycler, R.id.player_title));
        assertEquals(Arrays.asList("Nina", "Nina", "Nina", "Abel"),
                titles(activity, R.id.song_card_recycler, R.id.player_sub_title));
        // Durations under an hour show as mm:ss with two-digit minutes, while an hour or more adds
        // an unpadded hour field, as in "1:02:05".
        assertEquals(Arrays.asList("01:01", "02:05", "1:02:05", "01:30"),
                titles(activity, R.id.song_card_recycler, R.id.total_dur));
    }

    @Test
    public void tappingARowTogglesItsTick() {
        tapRow(2);
        // Only row 2 changes, and a second tap on the same row clears it again.
        assertEquals(Arrays.asList(false, false, true, false), ticks());
        tapRow(2);
        assertEquals(Arrays.asList(false, false, false, false), ticks());
    }

    @Test
    public void selectAllTicksEveryRowThenNone() {
        activity.findViewById(R.id.selectAllLayout).performClick();
        assertEquals(Arrays.asList(true, true, true, true), ticks());
        // Select all acts as a toggle: the second click clears every tick.
        activity.findViewById(R.id.selectAllLayout).performClick();
        assertEquals(Arrays.asList(false, false, false, false), ticks());
    }

    @Test
    public void closeLeavesWithoutSaving() {
        // A tick is set first so the test shows that a pending selection is dropped, not saved,
        // when the screen closes.
        tapRow(0);
        activity.findViewById(R.id.closeLayout).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(db.playlistExists("Road"));
    }
}
