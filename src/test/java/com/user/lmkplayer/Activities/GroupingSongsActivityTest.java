package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.callback.LabelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An album's songs: header, rows, playing one, back. */
@RunWith(RobolectricTestRunner.class)
public class GroupingSongsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<MediaItem> album;
    private GroupingSongsActivity activity;
    private RecyclerView list;

    @Before
    public void openAlbumBlue() {
        List<MediaItem> songs = LibrarySongs.seed();
        album = new ArrayList<>(songs.subList(0, 2));
        ListCache.getInstance().put(context.getString(R.string.audio_list), album);
        activity = Robolectric.buildActivity(GroupingSongsActivity.class).setup().get();
        list = activity.findViewById(R.id.groupRecyclerview);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAlbumHeaderAndItsSongs() {
        assertEquals("Blue", text(R.id.group_name));
        assertEquals("2", text(R.id.group_song_size));
        assertEquals("Albums", text(R.id.pageTitle));
        assertEquals(Arrays.asList("Alpha", "Bravo"), LibrarySongs.texts(list, R.id.group_song_name));
        assertEquals(Arrays.asList("01:01", "02:05"), LibrarySongs.texts(list, R.id.group_duration));
        assertEquals(Arrays.asList("Nina", "Nina"), LibrarySongs.texts(list, R.id.group_sub_name));
        assertEquals("B", ((LabelProvider) list.getAdapter()).labelFor(1));
    }

    @Test
    public void tappingASongPlaysTheAlbumFromThatSong() {
        LibrarySongs.layout(list).getChildAt(1).findViewById(R.id.song_layout).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(context.getString(R.string.SONG_POSITION), -1));
        assertTrue(started.getBooleanExtra(context.getString(R.string.visible_status), false));
        assertSame(album, ((MyApplication) context).getItems());
        assertFalse(context.getSharedPreferences("LA_PLAYER_PREF", 0)
                .getBoolean(context.getString(R.string.VISIBLE_PLAYER), true));
    }

    @Test
    public void tappingASongWhoseFileIsGoneRemovesItsRow() {
        assertTrue(new File(album.get(0).getUri()).delete());
        LibrarySongs.layout(list).getChildAt(0).findViewById(R.id.song_layout).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Bravo"), LibrarySongs.texts(list, R.id.group_song_name));
    }

    @Test
    public void backClosesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
