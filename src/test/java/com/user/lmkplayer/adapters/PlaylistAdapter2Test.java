package com.user.lmkplayer.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.Activities.PlayListSongsActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The songs of one playlist: what a selection removes. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapter2Test {

    @Test
    public void aSongUnselectedAfterSelectAllStaysInThePlaylist() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long alpha = MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 1, 61000);
        long beta = MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "First", 1, 62000);
        PlaylistDatabase db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertPlaylistWithEntries("Road", alpha + "," + beta);
        PlayListSongsActivity activity = Robolectric.buildActivity(PlayListSongsActivity.class,
                new Intent().putExtra("playlist_group_name", "Road")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.playListName)).getText().toString()
                .equals("Alpha") ? 0 : 1;

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        activity.findViewById(R.id.selectAllLayout).performClick();
        list.performItemClick(list.getChildAt(row), row, row);
        activity.findViewById(R.id.minusLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = db.queryPlaylistByName("Road");
        c.moveToLast();
        assertEquals(String.valueOf(alpha), c.getString(c.getColumnIndexOrThrow("PLAYLISTS")));
        c.close();
        db.close();
    }
}
