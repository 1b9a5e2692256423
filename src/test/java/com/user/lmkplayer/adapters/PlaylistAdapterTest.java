package com.user.lmkplayer.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.Activities.PlayListActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.PlaylistDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The playlists screen's rows: selection order for rename, and the songs a tap hands on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    private PlayListActivity activity;

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        PlaylistDatabase db = new PlaylistDatabase(RuntimeEnvironment.getApplication()).open();
        db.insertPlaylistWithEntries("Road", "4,5");
        db.insertPlaylistWithEntries("FAVORITES", "7");
        db.close();
        activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
    }

    /** The shown row whose name is name. */
    private View row(String name) {
        ListView list = activity.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.playListName)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private void assertRenameOffers(String name) {
        activity.findViewById(R.id.editLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(name, ((TextView) dialog.findViewById(R.id.editPlaylist)).getText().toString());
    }

    @Test
    public void aRowLongPressedTwiceCanStillBeRenamed() {
        row("Road").performLongClick();
        row("Road").performLongClick();
        assertRenameOffers("Road");
    }

    @Test
    public void aRowSelectedBeforeSelectAllCanStillBeRenamedAlone() {
        row("Road").performLongClick();
        activity.findViewById(R.id.selectAllLayout).performClick();
        row("FAVORITES").performClick();
        assertRenameOffers("Road");
    }

    @Test
    public void aTapAfterASearchHandsOnTheTappedPlaylistsSongs() {
        ((EditText) activity.findViewById(R.id.search_text)).setText("FAV");
        row("FAVORITES").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("FAVORITES", started.getStringExtra(activity.getString(R.string.playlist_group_name)));
        assertEquals(Arrays.asList("7"), started.getSerializableExtra(activity.getString(R.string.group_play_list)));
    }
}
