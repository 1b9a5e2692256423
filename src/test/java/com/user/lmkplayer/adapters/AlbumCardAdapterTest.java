/*
 * Puts two songs in the media store and in the application's item list, then opens
 * AudioPlayerActivity on the first. It lays out the player's song strip by hand and taps the
 * second card. After each step, MusicServiceRunner.deliver is called, and the test checks that
 * playback runs and that the end time shows the tapped song's length.
 */
package com.user.lmkplayer.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Service.MusicServiceRunner;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's strip of song cards: a tap plays the tapped song. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCardAdapterTest {

    private final MusicServiceRunner service = new MusicServiceRunner();

    @After
    public void stopService() {
        service.stop();
        // playbackHandler is static, so clearing it keeps this activity's handler from leaking
        // into later tests.
        AudioPlayerActivity.playbackHandler = null;
    }

    @Test
    public void tappingASongCardPlaysThatSong() {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 7, 180000);
        MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "Second", 8, 200000);
        ((MyApplication) context).setItems(MediaUtils.queryAudioFiles(context));
        // SONG_POSITION 0 picks Alpha from the list just stored in MyApplication.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(context, AudioPlayerActivity.class).putExtra("SONG_POSITION", 0)
                        .putExtra("visible_status", true)).setup().get();
        service.deliver();

        RecyclerView strip = player.findViewById(R.id.songRecyclerView);
        // A RecyclerView creates its child views only when it is measured and laid out. Without
        // this 1080x400 pass, getChildAt(1) would find no card.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 400);
        // Child 1 is the second card, Beta, as the title check confirms before the tap.
        View card = strip.getChildAt(1);
        assertEquals("Beta", ((TextView) card.findViewById(R.id.songTitle)).getText().toString());
        card.findViewById(R.id.player_card_view).performClick();
        service.deliver();

        assertTrue(MusicService.isPlaying());
        // Beta lasts 200000 ms, which is 3 min 20 s and shows as 03:20 once the service has
        // handled the tap.
        assertEquals("03:20", ((TextView) player.findViewById(R.id.endTime)).getText().toString());
    }
}
