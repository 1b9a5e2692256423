/*
 * Drives the full-screen player and MusicService together through MusicServiceRunner, checking
 * titles, times, controls, song changes, file handling and the equalizer. Each test opens the
 * player, then calls service.deliver after any action so the service's answers reach the activity
 * before the asserts. Songs come from MediaStoreFixture, which setUp installs with storage access
 * granted. After each test the service is stopped and the static playback handler cleared, so
 * nothing carries over into the next test.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Service.MusicServiceRunner;
import com.user.lmkplayer.Service.PlayerMedia;
import com.user.lmkplayer.Utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;

/** The full-screen music player driven together with MusicService. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every helper here: each one that acts ends with deliver so the player shows the
     * service's reply.
     */
    private final MusicServiceRunner service = new MusicServiceRunner();
    private AudioPlayerActivity activity;

    @Before
    public void seedSongs() {
        MediaStoreFixture.install();
        MediaStoreFixture.grantStorage();
        // Loads the fixture songs the player and service will use.
        PlayerMedia.songs();
    }

    @After
    public void stopService() {
        service.stop();
        // The handler is static and would otherwise outlive this test's activity.
        AudioPlayerActivity.playbackHandler = null;
    }

    /** Opens the player as the song lists do and lets the service answer. */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        service.deliver();
    }

    private void openAt(int position) {
        open(new Intent(context, AudioPlayerActivity.class)
                .putExtra(context.getString(R.string.SONG_POSITION), position)
                .putExtra(context.getString(R.string.visible_status), true));
    }

    private void idle(long ms) {
        // Runs the main looper's queued work for the given time, so timers and playback progress
        // advance, and then hands on the service's replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        service.deliver();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Returns the resource id the background drawable was made from, so it can be compared
        // with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The title on the page that the pager shows. */
    private String shownTitle() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager keeps neighbouring pages as children too; the shown page is the one whose left
        // edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.songName)).getText().toString();
            }
        }
        // No page lines up, for example in the middle of a scroll.
        return null;
    }

    /** A finger press on a control, as the player's touch listeners expect. */
    private void press(int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A down followed by an up at the same time and point makes a tap for touch listeners.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        service.deliver();
    }

    @Test
    public void songPlaysWithItsTitleAndTimes() {
        openAt(0);

        assertTrue(MusicService.isPlaying());
        assertEquals("Alpha", shownTitle());
        // The first song is three minutes long.
        assertEquals("03:00", text(R.id.endTime));
        idle(2500);
        // 2.5 seconds of play shows as 00:02: whole seconds only.
        assertEquals("00:02", text(R.id.startTime));
        // The audio recents list it.
        RecentActivity recents = LibraryScreens.launch(RecentActivity.class, "player_type", "AUDIO_PLAYER");
        assertEquals(Arrays.asList("Alpha"), LibraryScreens.cardTitles(recents));
    }

    @Test
    public void controlAnswersFlipTheIcons() {
        openAt(0);

        press(R.id.play_pause);
        assertFalse(MusicService.isPlaying());
        // The play/pause view's tag holds the id of the icon it shows.
        assertEquals(R.drawable.ic_play_white_24dp, activity.findViewById(R.id.play_pause).getTag());
        press(R.id.play_pause);
        assertTrue(MusicService.isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, activity.findViewById(R.id.play_pause).getTag());

        press(R.id.nextView);
        assertEquals("Beta", shownTitle());
        press(R.id.backView);
        // The first press returns to Alpha and the second goes back past the first song.
        press(R.id.backView);
        // previous from the first song wraps to the last
        assertEquals("Gamma", shownTitle());
        // Gamma runs over an hour, so its end time gains an hours field.
        assertEquals("1:02:05", text(R.id.endTime));

        activity.findViewById(R.id.repeat).performClick();
        activity.findViewById(R.id.shuffle).performClick();
        // Repeat and shuffle are clicks rather than touch presses; deliver lets the new state
        // reach the backgrounds.
        service.deliver();
        assertEquals(R.drawable.ic_repeat_orange_24dp, background(R.id.repeat));
        assertEquals(R.drawable.ic_shuffle_orange_24dp, background(R.id.shuffle));
        activity.findViewById(R.id.shuffle).performClick();
        service.deliver();
        assertEquals(R.drawable.ic_shuffle_white_24dp, background(R.id.shuffle));
    }

    @Test
    public void releasingTheSeekBarSeeks() {
        openAt(0);
        idle(200);

        SeekBar bar = activity.findViewById(R.id.seekBar);
        bar.setProgress(50);
        // Setting the progress alone does not seek; the seek happens when the activity is told the
        // touch ended.
        activity.onStopTrackingTouch(bar);
        service.deliver();
        idle(200);

        // Progress 50 lands at 90 s of the 180 s song, half its length.
        assertEquals(90, MusicService.getCurrentPosition() / 1000);
        assertEquals("01:30", text(R.id.startTime));
    }

    @Test
    public void completionAdvancesOrRepeats() {
        openAt(0);

        // 181 s runs one second past the end of the three-minute first song.
        idle(181000);
        assertEquals("Beta", shownTitle());
        assertTrue(MusicService.isPlaying());

        activity.findViewById(R.id.repeat).performClick();
        service.deliver();
        // With repeat on, running past Beta's end restarts Beta instead of advancing, so its
        // position is back under two seconds.
        idle(201000);
        assertEquals("Beta", shownTitle());
        assertTrue(MusicService.getCurrentPosition() < 2000);
    }

    @Test
    public void swipingToAMissingFileDropsItAndPlaysTheNext() {
        openAt(0);
        // The file is deleted while Beta is still listed, so the player only finds it missing when
        // it tries to play it.
        MediaStoreFixture.external("Music/beta.mp3").delete();

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle(1000);

        // The missing song is removed from the shared list, leaving two.
        assertEquals(2, ((MyApplication) context).getItems().size());
        assertEquals("Gamma", shownTitle());
        // The shown title is also written to the player's preferences.
        assertEquals("Gamma", context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                .getString(context.getString(R.string.visible_song_title), ""));
        assertTrue(MusicService.isPlaying());
    }

    @Test
    public void viewingAnAudioFilePlaysIt() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(MediaStoreFixture.external("Music/beta.mp3")), "audio/mpeg");
        ResolveInfo handler = context.getPackageManager().resolveActivity(view, 0);
        // The manifest must route an audio/mpeg view intent to the player.
        assertEquals(AudioPlayerActivity.class.getName(), handler.activityInfo.name);
        open(view.setClassName(context, handler.activityInfo.name));
        assertTrue(MusicService.isPlaying());
        assertEquals("Beta", shownTitle());
        service.stop();

        // A file the media store does not know plays under its file name.
        File loose = MediaStoreFixture.external("Download/loose tune.mp3");
        loose.getParentFile().mkdirs();
        // An empty file is enough; the fixture supplies its media info.
        new FileOutputStream(loose).close();
        // Gives the file no title and a one-minute length.
        MediaStoreFixture.mediaInfo(loose, null, 60000);
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(loose)));
        assertTrue(MusicService.isPlaying());
        // Without a title the name shown is the file name without its extension.
        assertEquals("loose tune", shownTitle());
    }

    @Test
    public void viewingAContentRowThatIsNoSongClosesThePlayer() {
        Object playing = ((MyApplication) context).getItems();
        // A row id the fixture holds no song for.
        Uri none = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "999");
        open(new Intent(Intent.ACTION_VIEW, none));
        assertTrue(activity.isFinishing());
        // The player closes without replacing the list the service is already playing.
        assertSame(playing, ((MyApplication) context).getItems()); // the service's songs stay
    }

    @Test
    public void aClosedPlayerNoLongerFollowsTheService() {
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(context, AudioPlayerActivity.class).putExtra(context.getString(R.string.visible_status), true));
        activity = player.setup().get();
        service.deliver();
        // The player is taken through pause, stop and destroy before the service acts again.
        player.pause().stop().destroy();
        String shown = text(R.id.startTime);
        service.start(new Intent(context, MusicService.class).setAction("16"));
        idle(2500);
        assertTrue(MusicService.isPlaying());
        // After 2.5 s of playback the destroyed player's time text has not changed, so it no
        // longer takes the service's updates.
        assertEquals(shown, text(R.id.startTime));
    }

    /**
     * Robolectric's equalizer knows only its band count; like a device, this one also answers
     * the level range and the levels not set yet.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The first int of the request, read in native byte order, says which value is asked
            // for.
            int param = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            if (param == 1 || param == 2) {
                ByteBuffer value = ByteBuffer.allocate(param == 1 ? 4 : 2).order(ByteOrder.nativeOrder());
                // Request 1 answers two shorts, -1500 then 1500, the level range; request 2
                // answers a single level of 0.
                value.putShort((short) (param == 1 ? -1500 : 0));
                if (param == 1) {
                    value.putShort((short) 1500);
                }
                return Optional.of(ByteBuffer.wrap(value.array()));
            }
            // Any other request falls back to Robolectric's own answer.
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerListsBandsAndSetsALevel() {
        openAt(0);
        // The equalizer control opens a separate screen, captured from the started intent.
        press(R.id.equalizerView);
        Intent started = shadowOf(activity).getNextStartedActivity();
        EqualizerActivity equalizerScreen = Robolectric.buildActivity(EqualizerActivity.class, started).setup().get();

        LinearLayout bands = equalizerScreen.findViewById(R.id.equalizer_bands);
        int bars = 0;
        for (int i = 0; i < bands.getChildCount(); i++) {
            if (bands.getChildAt(i) instanceof SeekBar) {
                bars++;
            }
        }
        // The screen adds one seek bar per band, between other views, so only the seek bars are
        // counted.
        assertEquals(5, bars);

        SeekBar first = (SeekBar) bands.getChildAt(2);
        // With the range -1500 to 1500 and the level at 0, the first bar starts at 1500, the
        // middle of its range.
        assertEquals(1500, first.getProgress());
        first.setProgress(first.getMax());

        // Opened again, the screen reads the level back from the equalizer.
        equalizerScreen = Robolectric.buildActivity(EqualizerActivity.class, started).setup().get();
        bands = equalizerScreen.findViewById(R.id.equalizer_bands);
        // The bar was pushed to its maximum, and a fresh screen built from the same intent shows
        // 3000, read back from the equalizer.
        assertEquals(3000, ((SeekBar) bands.getChildAt(2)).getProgress());
    }
}
